/*
 * Immutable event that carries no bill data, so a listener has to fetch anything else it needs
 * itself.
 */
package com.solririo.erp.employee.event;

/**
 * Dishes were ordered for a table, so its bill changed.
 */
public class TableFoodChangeEvent {
    private int tableId;

    public TableFoodChangeEvent(int tableId) {
        this.tableId = tableId;
    }

    public int getTableId() {
        return tableId;
    }
}
