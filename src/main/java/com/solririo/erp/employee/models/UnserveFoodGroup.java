/*
 * Wraps one list, orderGoodsList, of UnserveFoodItem entries; the getter returns the stored list
 * itself, null until set.
 */
package com.solririo.erp.employee.models;

import java.util.List;

public class UnserveFoodGroup {
    private List<UnserveFoodItem>orderGoodsList;

    public List<UnserveFoodItem> getOrderGoodsList() {
        return orderGoodsList;
    }

    public void setOrderGoodsList(List<UnserveFoodItem> orderGoodsList) {
        this.orderGoodsList = orderGoodsList;
    }
}
