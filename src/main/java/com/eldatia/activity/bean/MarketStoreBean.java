/*
 * Holds one store item as seven strings: name, price, description, content, image URL, selUrl and
 * creation time. Each accessor passes its field through untouched, and the default constructor
 * leaves every field null.
 */
package com.eldatia.activity.bean;

public class MarketStoreBean {
    private String storeName;
    /**
     * Text, not a number, so sorting or summing prices needs parsing by the caller, and a value
     * such as "12.50" stays exactly as given.
     */
    private String storePrice;
    private String storeDesc;
    private String storeContent;
    private String imageUrl;
    private String selUrl;
    private String createTime;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public void setStorePrice(String storePrice) {
        this.storePrice = storePrice;
    }

    public String getStoreDesc() {
        return storeDesc;
    }

    public void setStoreDesc(String storeDesc) {
        this.storeDesc = storeDesc;
    }

    public String getStoreContent() {
        return storeContent;
    }

    public void setStoreContent(String storeContent) {
        this.storeContent = storeContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSelUrl() {
        return selUrl;
    }

    public void setSelUrl(String selUrl) {
        this.selUrl = selUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
