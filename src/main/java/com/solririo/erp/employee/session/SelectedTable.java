/*
 * Singleton that remembers one selected table in memory and compares tables by id. select reports
 * whether the selection changed; clear and reset both drop it.
 */
package com.solririo.erp.employee.session;

import com.solririo.erp.employee.models.TableItem;

public class SelectedTable {

    private static SelectedTable instance;

    public static SelectedTable getInstance() {
        if (instance == null) {
            instance = new SelectedTable();
        }
        return instance;
    }

    private TableItem table;

    protected SelectedTable() {

    }

    public void clear() {
        this.table = null;
    }

    /**
     * Returns false for null or when a table with the same id is already selected; the stored
     * object is then kept, not replaced.
     */
    public boolean select(TableItem table) {
        if (table == null) {
            return false;
        }
        if (this.table == null || this.table.getId() != table.getId()) {
            this.table = table;
            return true;
        }
        return false;
    }

    public boolean isSelected(int tableId) {
        return this.table != null && this.table.getId() == tableId;
    }

    /**
     * Returns 0 when nothing is selected.
     */
    public int getSelectedId() {
        return table == null ? 0 : table.getId();
    }

    public void reset() {
        this.table = null;
    }
}
