/*
 * Immutable event whose two ids are fixed when it is constructed.
 */
package com.solririo.erp.employee.event;

/**
 * A table was transferred (换台) from sourceTableId to targetTableId.
 */
public class TableChangeEvent {
    private int sourceTableId;
    /**
     * Stored but without a getter, so listeners can read only the source table.
     */
    private int targetTableId;

    public TableChangeEvent(int sourceTableId, int targetTableId) {
        this.sourceTableId = sourceTableId;
        this.targetTableId = targetTableId;
    }

    public int getSourceTableId() {
        return sourceTableId;
    }
}
