/*
 * Immutable event that pairs a table id with its new state value; both are fixed when it is
 * constructed.
 */
package com.solririo.erp.employee.event;

/**
 * A table's use state changed (e.g. it was opened).
 */
public class TableStateEvent {
    private int tableId;
    /**
     * A raw state code, passed through as the sender gave it.
     */
    private int state;

    public TableStateEvent(int tableId, int state) {
        this.tableId = tableId;
        this.state = state;
    }

    public int getTableId() {
        return tableId;
    }

    public int getState() {
        return state;
    }
}
