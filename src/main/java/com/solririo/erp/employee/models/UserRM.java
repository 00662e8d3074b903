/*
 * Serializable holder for the employee's name, merchant name, shop name and code, read and written
 * through plain getters and setters with no checks, so any field stays null until set. Renaming or
 * retyping a field changes its serialized form.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;

/**
 * The logged-in employee: name, merchant and shop, and the employee code.
 */
public class UserRM implements Serializable {
    private String name;
    private String merchantName;
    private String shopName;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
