/*
 * Plain bean for the head of an order request; actualPrice is a BigDecimal, so the client-computed
 * total keeps exact decimal cents.
 */
package com.solririo.erp.employee.api.request;

import java.math.BigDecimal;

/**
 * Head of a new order: client-computed total and the table. Serialised as {"actualPrice","tableId"};
 * the caller attaches the orderGoods and groups arrays.
 */
public class FoodOrderRequest {
    /**
     * Null until it is set; nothing here checks it against the order's lines.
     */
    private BigDecimal actualPrice;
    private int tableId;

    public BigDecimal getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(BigDecimal actualPrice) {
        this.actualPrice = actualPrice;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }
}
