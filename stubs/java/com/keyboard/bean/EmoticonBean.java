// Stand-in for the emoticon keyboard's com.keyboard.bean.EmoticonBean, which no registry serves: one emoticon of the
// chat bar's panel.
package com.keyboard.bean;

public class EmoticonBean {

    private long eventType;
    private String iconUri;
    private String content;

    /**
     * eventType: 0 an emoticon whose content the bar puts into its field, 1 a delete key, 2 one only the app's own
     * listener handles. iconUri names its picture; content is the text it stands for (an emoji).
     */
    public EmoticonBean(long eventType, String iconUri, String content) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.content = content;
    }

    public long getEventType() {
        return eventType;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}
