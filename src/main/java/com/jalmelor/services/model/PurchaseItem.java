/*
 * Mutable pair of an item id and a quantity.
 */
package com.jalmelor.services.model;

public class PurchaseItem {
    private String mId;
    private int mQuantity;

    public PurchaseItem(String id, int quantity) {
        this.mId = id;
        this.mQuantity = quantity;
    }

    public String getId() {
        return mId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setQuantity(int quantity) {
        this.mQuantity = quantity;
    }

    /**
     * Defaults to an empty id and a quantity of 0 by delegating to the two-argument constructor.
     */
    public PurchaseItem() {
        this("", 0);
    }
}
