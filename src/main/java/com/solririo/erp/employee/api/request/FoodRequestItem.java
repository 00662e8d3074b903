/*
 * Plain bean for one dish line of an order request, with no checks of its own.
 */
package com.solririo.erp.employee.api.request;

/**
 * One ordered line: food id, count and norm id (a negative or 0 norm id means no norm).
 * Serialised as {"goodsCount","goodsId","normsId"}.
 */
public class FoodRequestItem {
    private int goodsId;
    private int goodsCount;
    /**
     * A new instance starts at 0, which under the rule above already means no norm, so callers
     * only need to set it for dishes that have a norm.
     */
    private int normsId;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getNormsId() {
        return normsId;
    }

    public void setNormsId(int normsId) {
        this.normsId = normsId;
    }
}
