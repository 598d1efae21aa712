package com.renvovia.optlar.utils;

import android.content.Context;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons of the chat's keyboard bar: the unicode emoji of the Emoticons block (U+1F600 to U+1F64F),
 * each put into the text field as it is.
 */
public class EmoticonsUtils {
    private static List<EmoticonBean> emoticons;

    public static void initEmoticonsDB(Context context) {
        if (emoticons != null) {
            return;
        }
        List<EmoticonBean> list = new ArrayList<EmoticonBean>();
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            String emoji = new String(Character.toChars(codePoint));
            list.add(new EmoticonBean(0, emoji, emoji));
        }
        emoticons = list;
    }

    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        initEmoticonsDB(context);
        return new EmoticonsKeyboardBuilder(emoticons);
    }
}
