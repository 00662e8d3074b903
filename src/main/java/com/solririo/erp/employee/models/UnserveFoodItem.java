/*
 * Holds one order line with id, norms id, goods and norms names, a goodsCount, a separate
 * servedCount and a selection flag; no method here relates the two counts.
 */
package com.solririo.erp.employee.models;

public class UnserveFoodItem {
    private int id;
    private int normsId;
    private String goodsName;
    private String normsName;
    private int goodsCount;
    /**
     * Set on its own; nothing caps it at goodsCount.
     */
    private int servedCount;
    /**
     * Accessed as isSelected and setSelected, so JavaBeans-style tools name the property selected.
     */
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNormsId() {
        return normsId;
    }

    public void setNormsId(int normsId) {
        this.normsId = normsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getNormsName() {
        return normsName;
    }

    public void setNormsName(String normsName) {
        this.normsName = normsName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getServedCount() {
        return servedCount;
    }

    public void setServedCount(int servedCount) {
        this.servedCount = servedCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
