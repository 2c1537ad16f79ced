package com.velrivik.tsmart.cloud.entity;

/**
 * The control panel chosen for a product (/panel/selectedInfo/get).
 */
public class PanelInfoEntity {
    /**
     * Ties the answer back to the product that was asked about.
     */
    private String productId;
    private String panelId;
    private String panelName;
    /**
     * Used as the server returns it; nothing here checks it.
     */
    private String url;

    public PanelInfoEntity() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
