/*
 * Mutable event value pairing a table id with a flag telling whether that table's checkout is
 * over; the constructor sets both and setters can change either.
 */
package com.solririo.erp.employee.event;

public class TableCheckoutEvent {
    private int tableId;
    private boolean isCheckOver;

    public TableCheckoutEvent(int tableId, boolean isCheckOver) {
        this.isCheckOver = isCheckOver;
        this.tableId = tableId;
    }

    public boolean isCheckOver() {
        return isCheckOver;
    }

    public void setCheckOver(boolean checkOver) {
        isCheckOver = checkOver;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }
}
