package com.velrivik.tsmart.cloud.entity;

/**
 * A device, family or system message (page of /device/message/list and co.).
 * isRead 1 means read.
 */
public class MessageEntity {
    private String id;
    private String title;
    private String text;
    private String content;
    private String url;
    /**
     * Kept as the server sends it; nothing here parses or checks its format.
     */
    private String time;
    /**
     * The default 0 is not 1, so a new instance counts as unread until isRead is set.
     */
    private int isRead;

    public MessageEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
