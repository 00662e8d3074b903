/*
 * Immutable event that carries one food's new count for a table; every field is set once in the
 * constructor.
 */
package com.solririo.erp.employee.event;

/**
 * A food's order count changed for a table. normsId -1 means the food has no norm; count is the
 * new absolute count. source names the screen that posted it.
 */
public class FoodOrderEvent {
    private int tableId;
    /**
     * typeId and source are stored but have no getter, so listeners can read only the table, food,
     * norm and count.
     */
    private int typeId;
    private int foodId;
    private int normsId;
    /**
     * An absolute value, not a delta: a listener replaces its stored count, so events of 2 and
     * then 3 mean three, not five.
     */
    private int count;
    private String source;

    public FoodOrderEvent(int tableId, int typeId, int foodId, int normsId, int count, String source) {
        this.tableId = tableId;
        this.typeId = typeId;
        this.foodId = foodId;
        this.normsId = normsId;
        this.count = count;
        this.source = source;
    }

    public int getTableId() {
        return tableId;
    }

    public int getFoodId() {
        return foodId;
    }

    public int getNormsId() {
        return normsId;
    }

    public int getCount() {
        return count;
    }
}
