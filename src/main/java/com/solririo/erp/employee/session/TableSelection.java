/*
 * Singleton holding one selected table in memory, compared by id; select reports whether the
 * selection changed.
 */
package com.solririo.erp.employee.session;

import com.solririo.erp.employee.models.TableItem;

/**
 * 单选的桌台缓存
 */
public class TableSelection {
    private static TableSelection instance;

    public static TableSelection getInstance() {
        if (instance == null) {
            instance = new TableSelection();
        }
        return instance;
    }

    private TableItem lastTable;
    private TableItem selectedTable;

    protected TableSelection() {

    }

    /**
     * Returns false for null or when the same id is already selected, keeping the stored object.
     * Otherwise stores the new table and returns true.
     */
    public boolean select(TableItem table) {
        if (table == null) {
            return false;
        }
        if (selectedTable == null || selectedTable.getId() != table.getId()) {
            selectedTable = table;
            return true;
        }
        return false;
    }

    public boolean isSelected(int tableId) {
        return selectedTable != null && selectedTable.getId() == tableId;
    }

    /**
     * Returns 0 when nothing is selected.
     */
    public int getSelectedId() {
        return selectedTable == null ? 0 : selectedTable.getId();
    }

    /**
     * Clears lastTable as well as the current selection.
     */
    public void clear(){
        selectedTable = null;
        lastTable = null;
    }
}
