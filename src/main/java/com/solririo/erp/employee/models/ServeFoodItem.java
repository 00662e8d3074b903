/*
 * Plain holder for one food line: food and goods norms ids, their names, a count and a selection
 * flag; unlike LoginRM and TableItem it does not implement Serializable.
 */
package com.solririo.erp.employee.models;

public class ServeFoodItem {
    private int foodId;
    private int goodsNormsId;
    private String foodName;
    private String normsName;
    private int count;
    /**
     * Exposed through isSelected and setSelected, so JavaBeans-style tools see the property as
     * selected, not isSelected.
     */
    private boolean isSelected;

    public int getFoodId() {
        return foodId;
    }

    public void setFoodId(int foodId) {
        this.foodId = foodId;
    }

    public int getGoodsNormsId() {
        return goodsNormsId;
    }

    public void setGoodsNormsId(int goodsNormsId) {
        this.goodsNormsId = goodsNormsId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getNormsName() {
        return normsName;
    }

    public void setNormsName(String normsName) {
        this.normsName = normsName;
    }

    public int getCount() {
        return count;
    }

    /**
     * No range check; a negative count is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
