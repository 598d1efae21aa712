// Stand-in for com.easyandroidanimations.library.SlideOutAnimation, which no registry serves: slides the view out of
// its parent (direction 1 = left, 2 = right); it ends hidden (INVISIBLE).
package com.easyandroidanimations.library;

import android.view.View;

public class SlideOutAnimation extends Animation {

    int direction = DIRECTION_LEFT;

    public SlideOutAnimation(View view) {
        super(view);
    }

    public SlideOutAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        start(View.INVISIBLE).translationX(outside(direction));
    }
}
