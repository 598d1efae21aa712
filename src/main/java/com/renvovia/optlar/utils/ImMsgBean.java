package com.renvovia.optlar.utils;

/**
 * A chat message as the emoticon keyboard produces it: the text or emoticon uri and its type.
 */
public class ImMsgBean {
    private String content;
    private int msgType;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
