// Stand-in for com.easyandroidanimations.library.SlideOutUnderneathAnimation, which no registry serves: slides the
// view away by its own width (direction 1 = left, 2 = right); it ends hidden (INVISIBLE).
package com.easyandroidanimations.library;

import android.view.View;

public class SlideOutUnderneathAnimation extends Animation {

    int direction = DIRECTION_LEFT;

    public SlideOutUnderneathAnimation(View view) {
        super(view);
    }

    public SlideOutUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideOutUnderneathAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void animate() {
        start(View.INVISIBLE).translationX(direction == DIRECTION_RIGHT ? view.getWidth() : -view.getWidth());
    }
}
