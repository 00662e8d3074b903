/*
 * Builds a multi-table selection around a primary table, using FloorManager's table data.
 * selectTable resets everything, records the primary table and pulls in the rest of its group.
 * toggleTable then adds or removes a single table or a whole group. addGroup refuses a group that
 * differs from the one already selected, and tables of the primary table's group cannot be
 * deselected. getUnsavedIdsCsv lists the selected ids that are not already in the primary table's
 * group.
 */
package com.solririo.erp.employee.session;

import com.solririo.erp.employee.models.TableItem;
import com.solririo.module.base.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableGroupSelection {
    private static TableGroupSelection instance;

    public static TableGroupSelection getInstance() {
        if (instance == null) {
            instance = new TableGroupSelection();
        }
        return instance;
    }

    /**
     * Kept apart from groupTables; addGroup skips it, so selectTable never puts the primary table
     * into groupTables.
     */
    private TableItem primaryTable;
    private List<TableItem> groupTables = new ArrayList<>();

    protected TableGroupSelection() {

    }

    /**
     * Always clears first. A positive id is looked up in FloorManager and the result is used
     * without a null check, so the id must belong to a table FloorManager holds.
     */
    public void selectTable(int tableId) {
        clearAll();
        if (tableId > 0) {
            primaryTable = FloorManager.getInstance().findTableById(tableId);
            if (primaryTable.getTableGroupId() > 0) {
                addGroup(primaryTable.getTableGroupId());
            }
        } else {
            primaryTable = null;
        }
    }

    /**
     * Removes only the first table with this id.
     */
    public void removeTable(int tableId) {
        for (int k = 0; k < groupTables.size(); k++) {
            if (groupTables.get(k).getId() == tableId) {
                groupTables.remove(k);
                break;
            }
        }
    }

    public void removeGroup(int tableGroup) {
        for (Iterator<TableItem> it = groupTables.iterator(); it.hasNext(); ) {
            TableItem item = it.next();
            if (item.getTableGroupId() == tableGroup) {
                it.remove();
            }
        }
    }

    public boolean containsTable(int tableId) {
        for (TableItem item : groupTables) {
            if (item.getId() == tableId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: primary table in group 5, FloorManager's group 5 holds tables 3 and 4, and
     * groupTables holds 4 and 9; only 9 is unsaved, giving "9". With no primary group every
     * selected id is listed, and an empty selection gives "".
     */
    public String getUnsavedIdsCsv() {
        List<TableItem> savedTables = FloorManager.getInstance().getTablesByGroup(getPrimaryGroupId());
        List<TableItem> unsavedTables = new ArrayList<>();
        for (int k = 0; k < groupTables.size(); k++) {
            boolean contains = false;
            for (TableItem item : savedTables) {
                if (groupTables.get(k).getId() == item.getId()) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                unsavedTables.add(groupTables.get(k));
            }
        }
        String csv = "";
        for (int k = 0; k < unsavedTables.size(); k++) {
            csv += unsavedTables.get(k).getId();
            if (k < unsavedTables.size() - 1) {
                csv += ",";
            }
        }
        return csv;
    }

    public int getFirstGroupId() {
        for (TableItem item : groupTables) {
            if (item.getTableGroupId() > 0) {
                return item.getTableGroupId();
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the primary table has a group; otherwise returns the group of the first
     * grouped table in the selection.
     */
    public int getGroupIdForSelection() {
        if (getPrimaryGroupId() > 0) {
            return 0;
        }
        return getFirstGroupId();
    }

    public int getPrimaryGroupId() {
        return primaryTable != null ? primaryTable.getTableGroupId() : 0;
    }

    /**
     * Returns false when the change is refused, meaning a table of the primary group was being
     * deselected or a different group was being added. Otherwise returns true.
     */
    public boolean toggleTable(TableItem item) {
        // Toggle behavior
        if (containsTable(item.getId())) {
            // Already selected: deselect
            if (getPrimaryGroupId() > 0 && item.getTableGroupId() == getPrimaryGroupId()) {
                // tables of the primary table's group cannot be deselected
                return false;
            }
            // Deselecting one table of a group removes every selected table of that group.
            if (item.getTableGroupId() > 0) {
                removeGroup(item.getTableGroupId());
            } else {
                removeTable(item.getId());
            }
            return true;
        } else {
            boolean added = false;
            // Select/add
            if (item.getTableGroupId() > 0) {
                added = addGroup(item.getTableGroupId());
            } else {
                added = addTable(item);
            }
            return added;
        }
    }

    /**
     * Returns true without adding if the id is already present. Returns false if another table
     * with the same positive group is present. Otherwise appends the table.
     */
    public boolean addTable(TableItem table) {
        for (TableItem item : groupTables) {
            if (item.getId() == table.getId()) {
                return  true;
            } else if (item.getTableGroupId() > 0 && table.getTableGroupId() > 0 && item.getTableGroupId() == table.getTableGroupId()) {
                return false;
            }
        }
        groupTables.add(table);
        return true;
    }

    /**
     * Refuses group ids of zero or less, and any group other than the one already selected. A
     * group with no tables in FloorManager still counts as success. The primary table is skipped
     * so it is not listed twice.
     */
    public boolean addGroup(int tableGroupId) {
        if (tableGroupId <= 0 || (getFirstGroupId() > 0 && tableGroupId != getFirstGroupId())) {
            return false;
        }
        List<TableItem> list = FloorManager.getInstance().getTablesByGroup(tableGroupId);
        if (ListUtils.isEmpty(list)) {
            return true;
        }
        for (TableItem item : list) {
            if (primaryTable == null || item.getId() != primaryTable.getId()) {
                groupTables.add(item);
            }
        }
        return true;
    }

    public void clearAll() {
        primaryTable = null;
        groupTables.clear();
    }
}
