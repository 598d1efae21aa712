package com.renvovia.optlar.fayeFiles;

import org.json.JSONObject;

/**
 * What the client adds to its meta messages: the ext object sent with each subscribe.
 */
public class MetaMessage {
    private JSONObject subscribeExtJSon;

    public JSONObject getSubscribeExtJSon() {
        return subscribeExtJSon;
    }

    public void setSubscribeExtJSon(JSONObject subscribeExtJSon) {
        this.subscribeExtJSon = subscribeExtJSon;
    }
}
