// Stand-in for com.easyandroidanimations.library.ScaleInAnimation, which no registry serves: shows the view and
// scales it up from nothing; it ends shown (VISIBLE).
package com.easyandroidanimations.library;

import android.view.View;

public class ScaleInAnimation extends Animation {

    public ScaleInAnimation(View view) {
        super(view);
    }

    public ScaleInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void animate() {
        view.setScaleX(0);
        view.setScaleY(0);
        view.setVisibility(View.VISIBLE);
        start(View.VISIBLE).scaleX(1).scaleY(1);
    }
}
