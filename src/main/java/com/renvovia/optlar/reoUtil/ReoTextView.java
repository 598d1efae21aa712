package com.renvovia.optlar.reoUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows message text in the inbox rows and the chat. Emoji arrive as unicode (EmojiParser.parseToUnicode)
 * and are drawn by the system font.
 */
public class ReoTextView extends TextView {

    public ReoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
