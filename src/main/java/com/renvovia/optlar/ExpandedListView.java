/*
 * Grows a ListView to show all its rows at once: whenever the item count has changed at draw time,
 * the layout height is reset to the item count times the height of the first visible row, for
 * example 5 rows of 40 px give 200 px.
 */
package com.renvovia.optlar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    private int old_count = 0;
    private ViewGroup.LayoutParams params;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getCount()!= old_count){
            old_count = getCount();

            params = getLayoutParams();
            params.height = getCount()* (old_count > 0 ? getChildAt(0).getHeight() : 0);
            setLayoutParams(params);
        }
        super.onDraw(canvas);
    }
}
