/*
 * Plain bean for one combo line of an order request; only the combo's id and count are sent, not
 * its contents.
 */
package com.solririo.erp.employee.api.request;

/**
 * One ordered combo: combo id and count. Serialised as {"goodsCount","groupId"}.
 */
public class GroupFoodRequestItem {
    private int groupId;
    private int goodsCount;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }
}
