package com.velrivik.messagecenter.entity;

/**
 * A message as the message list shows it: the cloud's message (isRead 1 = read) with its type
 * (1001 family, 1002 device) and the list's edit state (canSelect, select).
 */
public class MessageBean {
    private String id;
    private String title;
    /**
     * text is shown when it is not empty, else content.
     */
    private String text;
    private String content;
    private String time;
    private String url;
    /**
     * Only 1 means read; any other value, 0 included, shows as unread.
     */
    private int isRead;
    private int messageType;
    /**
     * List state, not the cloud's: canSelect shows the select mark, select is whether it is
     * checked.
     */
    private boolean canSelect;
    private boolean select;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Named getCanSelect and getSelect, so Kotlin reads them as canSelect and select; renaming
     * breaks MessageListAdapter.
     */
    public boolean getCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
