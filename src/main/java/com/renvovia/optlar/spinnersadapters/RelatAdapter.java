package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renvovia.optlar.models.MainRelation;

/**
 * One checkbox per relationship goal. A tick is kept in the goal (setIs_check) and then reported to
 * the listener given, or, when that is null, to the context, which must then be the listener. The
 * listener finds the goal with getPositionForView(checkbox): the checkbox is the row itself.
 */
public class RelatAdapter extends BaseAdapter {

    private Context mContext;
    private MainRelation[] mRelations;
    private CompoundButton.OnCheckedChangeListener mListener;

    public RelatAdapter(Context context, MainRelation[] relations, CompoundButton.OnCheckedChangeListener listener) {
        mContext = context;
        mRelations = relations;
        if (listener != null) {
            mListener = listener;
        } else {
            mListener = (CompoundButton.OnCheckedChangeListener) context;
        }
    }

    @Override
    public int getCount() {
        return mRelations.length;
    }

    @Override
    public Object getItem(int position) {
        return mRelations[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(mRelations[position].getLongName());
        // Checked before the listener is set, so drawing a ticked goal reports nothing.
        checkBox.setChecked(mRelations[position].isIs_check());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mRelations[position].setIs_check(isChecked);
                mListener.onCheckedChanged(compoundButton, isChecked);
            }
        });
        return checkBox;
    }
}
