/*
 * Serializable bean for one dish as listed for ordering; it mixes fields from the reply with
 * fields the client fills in from the category list.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 菜品. discount is a percentage (100 = no discount); storeNumber < 0 means unlimited stock.
 * typeId, typeName, typeIndext and last are filled in on the client from the category list.
 */
public class ShopFoods implements Serializable {
    private int id;
    private String foodName;
    private String foodImage;
    private BigDecimal sellPrice;
    /**
     * For example, 80 means 80% of sellPrice, so a 25.00 dish costs 20.00; that price is not
     * computed here.
     */
    private int discount;
    /**
     * Protected, unlike the fields around it, so subclasses can reach it directly; it is stored as
     * given and not derived from discount.
     */
    protected BigDecimal discountPrice;
    /**
     * Only a negative value means unlimited stock, so 0 means out of stock, not unlimited.
     */
    private int storeNumber;
    private String unit;
    private int selledCount;
    private int scheduleCount;
    /**
     * Filled in by the client, and it matches FoodType.id.
     */
    private int typeId;
    /**
     * typeName and typeIndext have setters but no getters, so this class never reads them back.
     */
    private String typeName;
    private int typeIndext;
    /**
     * Filled in by the client and not part of the reply, so it stays false until it is set.
     */
    private boolean last;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodImage() {
        return foodImage;
    }

    public void setFoodImage(String foodImage) {
        this.foodImage = foodImage;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSelledCount() {
        return selledCount;
    }

    public void setSelledCount(int selledCount) {
        this.selledCount = selledCount;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }

    public void setScheduleCount(int scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeIndext(int typeIndext) {
        this.typeIndext = typeIndext;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
