/*
 * Plain mutable holder for one view entry: an id, a via string, a creation time string and the
 * viewer as raw JSON. Each getter returns its field as set, with no parsing.
 */
package com.renvovia.optlar.models;

import org.json.JSONObject;

public class LmView {
    int mId;
    String mVia;
    String mCreatedAt;
    /**
     * Stored as the JSONObject it was given; readers extract keys themselves.
     */
    JSONObject mViewer;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getVia() {
        return mVia;
    }

    public void setVia(String via) {
        mVia = via;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public JSONObject getViewer() {
        return mViewer;
    }

    public void setViewer(JSONObject viewer) {
        mViewer = viewer;
    }
}
