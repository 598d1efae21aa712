// Stand-in for com.reginald.swiperefresh.CustomSwipeRefreshLayout, which no registry serves: pull-to-refresh around a
// list, handing on to the support library's SwipeRefreshLayout.
package com.reginald.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the refresh indicator; harmless when no refresh is running. */
    public void refreshComplete() {
        setRefreshing(false);
    }
}
