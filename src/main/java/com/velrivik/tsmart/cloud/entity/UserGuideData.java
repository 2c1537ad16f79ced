package com.velrivik.tsmart.cloud.entity;

/**
 * One user-guide entry of a product (/guide/get).
 */
public class UserGuideData {
    private String id;
    private String title;
    private String url;
    private String image;

    /**
     * The only constructor, so title, url and image stay null until set and callers must check
     * them before use.
     */
    public UserGuideData() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
