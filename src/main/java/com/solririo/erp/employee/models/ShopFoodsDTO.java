/*
 * Extends ShopFoods with ShopFoodsNorms entries and a myOrderCount kept at zero or above.
 * setOrderCount writes a count on the item for a negative norms id, or on the matching norm and
 * then sums all norm counts into the item via updateOrderCount. clone copies each norm so a copy's
 * counts change apart from the original's.
 */
package com.solririo.erp.employee.models;

import com.solririo.module.base.util.ListUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopFoodsDTO extends ShopFoods implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int selledCount;

    private int scheduleCount;

    private List<ShopFoodsNorms> norms;

    private int myOrderCount;
    private int normsId = -1;

    private List<Object> erpGroupFoods;

    public int getMyOrderCount() {
        return myOrderCount;
    }

    public void setMyOrderCount(int myOrderCount) {
        this.myOrderCount = myOrderCount;
        // Clamps negatives, so -3 stores 0.
        if (myOrderCount < 0)
            this.myOrderCount = 0;
    }

    public int getNormsId() {
        return normsId;
    }

    public void setNormsId(int normsId) {
        this.normsId = normsId;
    }

    public List<ShopFoodsNorms> getNorms() {
        return norms;
    }

    public void setNorms(List<ShopFoodsNorms> norms) {
        this.norms = norms;
    }

    @Override
    public int getSelledCount() {
        return selledCount;
    }

    @Override
    public void setSelledCount(int selledCount) {
        this.selledCount = selledCount;
    }

    @Override
    public int getScheduleCount() {
        return scheduleCount;
    }

    @Override
    public void setScheduleCount(int scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    @Override
    public ShopFoodsDTO clone() {
        ShopFoodsDTO o = null;
        try {
            // If norms is empty, the copy shares the original's list reference.
            o = (ShopFoodsDTO) super.clone();
            if (!ListUtils.isEmpty(this.norms)) {
                o.norms = new ArrayList<ShopFoodsNorms>();
                for (int i = 0; i < norms.size(); i++) {
                    o.norms.add(norms.get(i).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // The method then returns null.
            System.out.println(e.toString());
        }
        return o;
    }

    public int getCurrStoreNum() {
        // Only items without norms get a figure: negative stock gives -1, else stock minus
        // myOrderCount floored at 0, e.g. 5 and 2 give 3, 5 and 7 give 0.
        if (ListUtils.isEmpty(getNorms()))
            return getStoreNumber() < 0 ? -1 : getStoreNumber() - getMyOrderCount() <= 0 ? 0 : getStoreNumber() - getMyOrderCount();
        return -1;
    }

    public void setOrderCount(int normsId, int orderCount) {
        if (normsId < 0) {
            this.setMyOrderCount(orderCount);
        } else {
            if (!ListUtils.isEmpty(getNorms())) {
                for (int i = 0; i < getNorms().size(); i++) {
                    // Only the first matching norm is set; an unmatched id changes nothing.
                    if (getNorms().get(i).getId() == normsId) {
                        getNorms().get(i).setMyOrderCount(orderCount);
                        updateOrderCount();
                        return;
                    }
                }
            }
        }
    }

    public void updateOrderCount() {
        // Norm counts 2 and 3 set the item count to 5; with no norms it stays unchanged.
        if (!ListUtils.isEmpty(getNorms())) {
            int count = 0;
            for (int i = 0; i < getNorms().size(); i++) {
                count += getNorms().get(i).getMyOrderCount();
            }
            setMyOrderCount(count);
        }
    }

    public BigDecimal getLastPayPrice() {
        // A discount of 80 picks getDiscountPrice; 100 or more uses getSellPrice.
        return getDiscount() < 100 ? getDiscountPrice() : getSellPrice();
    }

    public List<Object> getErpGroupFoods() {
        return erpGroupFoods;
    }

    public void setErpGroupFoods(List<Object> erpGroupFoods) {
        this.erpGroupFoods = erpGroupFoods;
    }

    @Override
    public BigDecimal getSellPrice() {
        // With group foods present, the inherited discountPrice field replaces the parent's sell
        // price, here and in getLastPayPrice.
        if (ListUtils.isEmpty(getErpGroupFoods())){
            return super.getSellPrice();
        }
        return discountPrice;
    }
}
