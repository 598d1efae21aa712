/*
 * Mutable holder for one conversation's summary: its id, last message text, last update time,
 * avatar, blocked and online flags, and unread count. Each getter returns its field exactly as it
 * was set; nothing is validated or derived here.
 */
package com.renvovia.optlar.models;

import org.json.JSONObject;

public class Conversation {
    /**
     * Held as a raw JSONObject that is never parsed here, so readers must pull its keys
     * themselves. The fields are package-private, so code in the same package can bypass the
     * setters.
     */
    JSONObject mPt;
    int mId;
    String mLastMessage;
    /**
     * Kept as plain text with no date parsing, so any ordering by this value is string ordering.
     */
    String mLastUpdated;
    String mAvatar;
    boolean mBlocked;
    boolean mOnline;

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        mLastMessage = lastMessage;
    }

    public JSONObject getPt() {
        return mPt;
    }

    public void setPt(JSONObject pt) {
        mPt = pt;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public int getUnreadForMe() {
        return mUnreadForMe;
    }

    public void setUnreadForMe(int unreadForMe) {
        mUnreadForMe = unreadForMe;
    }

    /**
     * Declared after its accessors but otherwise an ordinary field; it stays 0 until
     * setUnreadForMe is called.
     */
    int mUnreadForMe;
}
