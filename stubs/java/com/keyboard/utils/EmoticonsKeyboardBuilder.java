// Stand-in for the emoticon keyboard's com.keyboard.utils.EmoticonsKeyboardBuilder, which no registry serves: the
// emoticons a chat bar's panel shows.
package com.keyboard.utils;

import com.keyboard.bean.EmoticonBean;

import java.util.List;

public class EmoticonsKeyboardBuilder {

    private List<EmoticonBean> emoticonList;

    public EmoticonsKeyboardBuilder(List<EmoticonBean> emoticonList) {
        this.emoticonList = emoticonList;
    }

    public List<EmoticonBean> getEmoticonList() {
        return emoticonList;
    }
}
