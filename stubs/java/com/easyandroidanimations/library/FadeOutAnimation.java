// Stand-in for com.easyandroidanimations.library.FadeOutAnimation, which no registry serves: fades the view out; it
// ends hidden (INVISIBLE) with its alpha restored.
package com.easyandroidanimations.library;

import android.view.View;

public class FadeOutAnimation extends Animation {

    public FadeOutAnimation(View view) {
        super(view);
    }

    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        start(View.INVISIBLE).alpha(0);
    }
}
