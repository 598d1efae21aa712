// Stand-in for com.easyandroidanimations.library.Animation, which no registry serves: the base of the view
// animations below, run with Android's own ViewPropertyAnimator.
package com.easyandroidanimations.library;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public abstract class Animation {

    static final int DIRECTION_LEFT = 1;
    static final int DIRECTION_RIGHT = 2;

    View view;
    long duration = 500;
    TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    AnimationListener listener;

    Animation(View view) {
        this.view = view;
    }

    public abstract void animate();

    /**
     * Starts the view's animator; at its end the view is left with endVisibility and its plain look
     * (no shift, scale, turn or fade), then the listener is called.
     */
    ViewPropertyAnimator start(final int endVisibility) {
        return view.animate().setDuration(duration).setInterpolator(interpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(endVisibility);
                view.setTranslationX(0);
                view.setAlpha(1);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setRotationY(0);
                if (listener != null) {
                    listener.onAnimationEnd(Animation.this);
                }
            }
        });
    }

    /** How far the view moves to leave its parent on the given side. */
    float outside(int direction) {
        if (direction == DIRECTION_RIGHT) {
            return ((View) view.getParent()).getWidth() - view.getLeft();
        }
        return -view.getRight();
    }
}
