/*
 * Serializable bean for one entry in the shop choice.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;

/**
 * A shop the user can log in to. selected is kept on the client only.
 */
public class ShopItem implements Serializable {
    private int id;
    private String merchantName;
    private String shopName;
    /**
     * Not part of the reply, so it is false until set. Each item carries its own flag and nothing
     * here clears the others, so keeping only one shop selected is up to whoever sets the flags.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
