/*
 * Holds one norm of a goods item: ids, trimmed name and description, cost and sell prices, stock
 * number, sort order and a myOrderCount clamped at zero. getCurrStoreNum and getLastPayPrice
 * derive remaining stock and the price to pay, while ShopFoodsDTO sets the count and copies
 * instances through clone.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ShopFoodsNorms implements Serializable, Cloneable {
    private int id;

    private Date createTime;
    private int goodsId;

    private String normsName;

    private String normsDesc;

    private float costPrice;

    private BigDecimal sellPrice;


    private int discount;

    private BigDecimal discountPrice;
    private int storeNumber;

    private int normsSort;

    private int myOrderCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }


    public String getNormsName() {
        return normsName;
    }

    public void setNormsName(String normsName) {
        // Trims whitespace and keeps null as null; setNormsDesc does the same.
        this.normsName = normsName == null ? null : normsName.trim();
    }

    public String getNormsDesc() {
        return normsDesc;
    }

    public void setNormsDesc(String normsDesc) {
        this.normsDesc = normsDesc == null ? null : normsDesc.trim();
    }

    public float getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getDiscount() {
        // Returns the constant 100 rather than the stored discount field.
        return 100;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        // Yields the sell price rather than the discountPrice field.
        return getSellPrice();
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(int storeNumber) {
        this.storeNumber = storeNumber;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getNormsSort() {
        return normsSort;
    }

    public void setNormsSort(int normsSort) {
        this.normsSort = normsSort;
    }

    public int getMyOrderCount() {
        return myOrderCount;
    }

    public void setMyOrderCount(int myOrderCount) {
        this.myOrderCount = myOrderCount;
        // Negative counts are stored as 0.
        if (myOrderCount < 0)
            this.myOrderCount = 0;
    }

    @Override
    public ShopFoodsNorms clone() {
        ShopFoodsNorms o = null;
        try {
            // Object.clone copies fields as they are, so the copy shares the same Date instance
            // for createTime.
            o = (ShopFoodsNorms) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    public int getCurrStoreNum() {

        // Negative stock gives -1; otherwise stock minus myOrderCount floored at 0, e.g. stock 10
        // with 4 ordered gives 6, stock 3 with 4 ordered gives 0.
        return getStoreNumber() < 0 ? -1 : getStoreNumber() - getMyOrderCount() <= 0 ? 0 : getStoreNumber() - getMyOrderCount();
    }

    public BigDecimal getLastPayPrice() {
        // With getDiscount fixed at 100, this always returns getSellPrice.
        return getDiscount() < 100 ? getDiscountPrice() : getSellPrice();
    }

}
