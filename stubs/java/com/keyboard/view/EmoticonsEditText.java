// Stand-in for the emoticon keyboard's com.keyboard.view.EmoticonsEditText, which no registry serves: the chat bar's
// text field; emoticons are emoji and show as text.
package com.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
