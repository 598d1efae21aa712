// Stand-in for com.kennyc.bottomsheet.BottomSheet, which no registry serves: a list dialog at the bottom of the screen
// showing a menu resource's items; picking one hands that item to the listener.
package com.kennyc.bottomsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * In this stub the sheet is a plain AlertDialog list of the menu's titles, with its window set to
 * bottom gravity; the listener must be set before show(), because every callback calls it without
 * a null check.
 */
public class BottomSheet {

    public static class Builder {

        private Context mContext;
        private int mMenuRes;
        private BottomSheetListener mListener;
        private int mPicked = -1;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setSheet(int menuRes) {
            mMenuRes = menuRes;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Dialog show() {
            final Menu menu = new MenuBuilder(mContext);
            new MenuInflater(mContext).inflate(mMenuRes, menu);
            CharSequence[] titles = new CharSequence[menu.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = menu.getItem(i).getTitle();
            }
            AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPicked = which;
                    mListener.onSheetItemSelected(menu.getItem(which));
                }
            }).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mListener.onSheetShown();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mListener.onSheetDismissed(mPicked);
                }
            });
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            return dialog;
        }
    }
}
