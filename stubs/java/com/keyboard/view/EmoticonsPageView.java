// Stand-in for the emoticon keyboard's com.keyboard.view.EmoticonsPageView, which no registry serves: the grid of
// emoticons in the chat bar's panel; a tap on one is told to each IView listener.
package com.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsPageView extends GridView {

    private List<I.IView> mListeners = new ArrayList<I.IView>();

    public EmoticonsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmoticonBean bean = (EmoticonBean) parent.getItemAtPosition(position);
                for (I.IView listener : mListeners) {
                    listener.onItemClick(bean);
                }
            }
        });
    }

    public void addIViewListener(I.IView listener) {
        mListeners.add(listener);
    }

    public void setEmoticons(List<EmoticonBean> emoticons) {
        setAdapter(new ArrayAdapter<EmoticonBean>(getContext(), android.R.layout.simple_list_item_1, emoticons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EmoticonBean bean = getItem(position);
                view.setText(bean.getContent());
                for (I.IView listener : mListeners) {
                    listener.onItemDisplay(bean);
                }
                return view;
            }
        });
    }
}
