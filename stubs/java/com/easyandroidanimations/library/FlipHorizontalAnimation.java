// Stand-in for com.easyandroidanimations.library.FlipHorizontalAnimation, which no registry serves: turns the view
// about its vertical axis by the given degrees; it ends as it was shown, facing front.
package com.easyandroidanimations.library;

import android.animation.TimeInterpolator;
import android.view.View;

public class FlipHorizontalAnimation extends Animation {

    float degrees = 360;

    public FlipHorizontalAnimation(View view) {
        super(view);
    }

    public FlipHorizontalAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public FlipHorizontalAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FlipHorizontalAnimation setDegrees(float degrees) {
        this.degrees = degrees;
        return this;
    }

    public FlipHorizontalAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        start(view.getVisibility()).rotationYBy(degrees);
    }
}
