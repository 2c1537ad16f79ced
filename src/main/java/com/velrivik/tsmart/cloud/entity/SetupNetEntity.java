package com.velrivik.tsmart.cloud.entity;

/**
 * One step of a product's network setup guide (/setupStep/view).
 */
public class SetupNetEntity {
    private String productId;
    /**
     * sort orders the steps of one product and is 0 when not set. content and image may be null.
     */
    private int sort;
    private String content;
    private String image;

    public SetupNetEntity() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
