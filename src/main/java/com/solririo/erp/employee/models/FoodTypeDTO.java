/*
 * Extends FoodType with an order count and a list of ShopFoodsDTO entries; the suspension tag
 * reuses the inherited type name, and the show flag is constant true.
 */
package com.solririo.erp.employee.models;

import java.util.List;

public class FoodTypeDTO extends FoodType {
    private static final long serialVersionUID = 1L;
    private int myOrderCount;
    private List<ShopFoodsDTO> shopFoods;

    public int getMyOrderCount() {
        return myOrderCount;
    }

    /**
     * Stores any value, negatives included, unlike ShopFoodsDTO.
     */
    public void setMyOrderCount(int myOrderCount) {
        this.myOrderCount = myOrderCount;
    }

    public List<ShopFoodsDTO> getShopFoods() {
        return shopFoods;
    }

    public void setShopFoods(List<ShopFoodsDTO> shopFoods) {
        this.shopFoods = shopFoods;
    }

    public boolean isShowSuspension() {
        return true;
    }

    public String getSuspensionTag() {
        return getTypeName();
    }
}
