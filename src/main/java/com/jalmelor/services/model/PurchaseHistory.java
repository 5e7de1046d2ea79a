/*
 * Mutable holder for one purchase record's developer payload, id, product id and purchase time,
 * filled through setters and read through getters.
 */
package com.jalmelor.services.model;

public class PurchaseHistory {
    private String mDeveloperPayload;
    private String mId;
    private String mProductId;
    private long mPurchaseTime;
    private int mState;

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getId() {
        return mId;
    }

    public String getProductId() {
        return mProductId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getState() {
        return mState;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.mDeveloperPayload = developerPayload;
    }

    /**
     * The order id is stored in mId, so getId returns the value passed here.
     */
    public void setOrderId(String orderId) {
        this.mId = orderId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.mPurchaseTime = purchaseTime;
    }
}
