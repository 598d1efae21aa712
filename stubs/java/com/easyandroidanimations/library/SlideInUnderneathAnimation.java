// Stand-in for com.easyandroidanimations.library.SlideInUnderneathAnimation, which no registry serves: slides the
// view in by its own width from the side given (direction 1 = left, 2 = right); it ends shown (VISIBLE).
package com.easyandroidanimations.library;

import android.view.View;

public class SlideInUnderneathAnimation extends Animation {

    int direction = DIRECTION_LEFT;

    public SlideInUnderneathAnimation(View view) {
        super(view);
    }

    public SlideInUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideInUnderneathAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void animate() {
        view.setTranslationX(direction == DIRECTION_RIGHT ? view.getWidth() : -view.getWidth());
        view.setVisibility(View.VISIBLE);
        start(View.VISIBLE).translationX(0);
    }
}
