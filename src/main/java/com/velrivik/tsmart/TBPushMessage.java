package com.velrivik.tsmart;

/**
 * A pass-through push message: shown by the app itself, not by the push channel.
 */
public class TBPushMessage {
    private final String title;
    private final String content;

    /**
     * Both values are fixed at construction and passed on as the channel gave them.
     */
    public TBPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
