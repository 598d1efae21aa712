// Stand-in for the emoticon keyboard's com.keyboard.view.EmoticonsToolBarView, which no registry serves: the row under
// the emoticon grid with the tool icons and fixed views; a tap on a tool is told to the listeners with its position.
package com.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsToolBarView extends LinearLayout {

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(int position);
    }

    private List<OnToolBarItemClickListener> mListeners = new ArrayList<OnToolBarItemClickListener>();
    private int mToolCount;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mListeners.add(listener);
    }

    public void addToolView(int icon) {
        final int position = mToolCount++;
        ImageView tool = new ImageView(getContext());
        tool.setImageResource(icon);
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnToolBarItemClickListener listener : mListeners) {
                    listener.onToolBarItemClick(position);
                }
            }
        });
        addView(tool);
    }

    public void addFixedView(View view, boolean isRight) {
        addView(view, isRight ? -1 : 0);
    }
}
