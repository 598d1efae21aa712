// Stand-in for the emoticon keyboard's com.keyboard.view.I, which no registry serves: holds IView, the listener of
// the emoticon panel.
package com.keyboard.view;

import com.keyboard.bean.EmoticonBean;

public interface I {

    interface IView {
        void onItemClick(EmoticonBean bean);

        void onItemDisplay(EmoticonBean bean);

        void onPageChangeTo(int position);
    }
}
