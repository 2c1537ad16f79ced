package com.velrivik.tsmart.cloud.entity;

/**
 * A user agreement (type 1) or privacy policy (type 2) page (/protocol/list).
 */
public class ProtocolDetailEntity {
    /**
     * The default 0 is neither 1 nor 2, so an unset type matches neither page.
     */
    private int type;
    private String url;
    private String title;

    public ProtocolDetailEntity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
