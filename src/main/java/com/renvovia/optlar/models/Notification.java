/*
 * Mutable holder for one notification: its id, a type string, an image URL, a gift name, a related
 * object id, the sender as raw JSON and a creation time. Every getter returns its field as set;
 * nothing here depends on the type.
 */
package com.renvovia.optlar.models;

import org.json.JSONObject;

public class Notification {
    int mId;
    String mN_type;
    String mImage_url;
    String mGift_name;
    /**
     * An int that reads 0 when never set, so 0 cannot be told apart from an unset value.
     */
    int mN_object_id;
    /**
     * Kept as a raw JSONObject; nothing here parses it.
     */
    JSONObject mSender;
    /**
     * Stored as the string given, with no date handling.
     */
    String mCreated_at_not_iso;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getN_type() {
        return mN_type;
    }

    public void setN_type(String n_type) {
        mN_type = n_type;
    }

    public String getImage_url() {
        return mImage_url;
    }

    public void setImage_url(String image_url) {
        mImage_url = image_url;
    }

    public JSONObject getSender() {
        return mSender;
    }

    public void setSender(JSONObject sender) {
        mSender = sender;
    }

    public String getGift_name() {
        return mGift_name;
    }

    public void setGift_name(String gift_name) {
        mGift_name = gift_name;
    }

    public int getN_object_id() {
        return mN_object_id;
    }

    public void setN_object_id(int n_object_id) {
        mN_object_id = n_object_id;
    }

    public String getCreated_at_not_iso() {
        return mCreated_at_not_iso;
    }

    public void setCreated_at_not_iso(String created_at_not_iso) {
        mCreated_at_not_iso = created_at_not_iso;
    }
}
