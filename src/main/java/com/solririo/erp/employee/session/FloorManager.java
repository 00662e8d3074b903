/*
 * Holds the current floors and their tables in memory as a singleton and answers lookups over
 * them. setFloors replaces the list and stamps each table with its floor's name and id.
 * updateTable swaps in a new table object by id, keeping those area fields when the new object
 * lacks them. The other methods search all floors by id, alias, table group, or floor plus use
 * state with one excluded id. Returned tables are the stored objects themselves, so changes made
 * by callers show up here.
 */
package com.solririo.erp.employee.session;

import android.text.TextUtils;

import com.solririo.erp.employee.models.FloorItem;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.module.base.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class FloorManager {
    private static FloorManager instance;
    /**
     * Never null after setFloors, which replaces a null input with an empty list.
     */
    private List<FloorItem> floors = new ArrayList<FloorItem>();

    public static FloorManager getInstance() {
        if (instance == null) {
            instance = new FloorManager();
        }
        return instance;
    }

    protected FloorManager() {
    }

    public int getFloorCount() {
        return floors.size();
    }

    /**
     * The given list itself is kept, so later changes the caller makes to it are seen here.
     */
    public void setFloors(List<FloorItem> list) {
        this.floors = list;
        if (this.floors == null) {
            this.floors = new ArrayList<FloorItem>();
        }
        for (FloorItem floor : this.floors) {
            if (!ListUtils.isEmpty(floor.getTables())) {
                for (TableItem table : floor.getTables()) {
                    table.setAreaName(floor.getName());
                    table.setAreaId(floor.getId());
                }
            }
        }
    }

    /**
     * Checks every floor, not only the first hit. If the incoming table has an area id of zero or
     * less or an empty area name, it takes those values from the entry it replaces. A table whose
     * id is not found is ignored.
     */
    public void updateTable(TableItem table) {
        if (table != null) {
            for (FloorItem floor : floors) {
                if (!ListUtils.isEmpty(floor.getTables())) {
                    for (int k = 0; k < floor.getTables().size(); k++) {
                        if (floor.getTables().get(k).getId() == table.getId()) {
                            if (table.getAreaId() <= 0) {
                                table.setAreaId(floor.getTables().get(k).getAreaId());
                            }
                            if (TextUtils.isEmpty(table.getAreaName())) {
                                table.setAreaName(floor.getTables().get(k).getAreaName());
                            }
                            // Replaces the element inside the floor's own list, so later lookups
                            // return the new object.
                            floor.getTables().set(k, table);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the upper bound is checked; a negative index goes straight to List.get, which throws.
     */
    public FloorItem getFloor(int index) {
        if (index >= getFloorCount()) {
            return null;
        }
        return floors.get(index);
    }

    public TableItem findTableById(int id) {
        for (FloorItem floor : floors) {
            if (ListUtils.isEmpty(floor.getTables())) {
                continue;
            }
            for (TableItem t : floor.getTables()) {
                if (t.getId() == id) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * compareTo gives an exact, case-sensitive match; the first table in floor order wins.
     */
    public TableItem findTableByAlias(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (FloorItem floor : floors) {
            if (ListUtils.isEmpty(floor.getTables())) {
                continue;
            }
            for (TableItem t : floor.getTables()) {
                if (name.compareTo(t.getTableAlias()) == 0) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * A group id of zero or less means no group and yields an empty list.
     */
    public List<TableItem> getTablesByGroup(int groupId) {
        List<TableItem> list = new ArrayList<TableItem>();
        if (ListUtils.isEmpty(floors) || groupId <= 0) {
            return list;
        }
        for (FloorItem floor : floors) {
            if (ListUtils.isEmpty(floor.getTables())) {
                continue;
            }
            for (TableItem t : floor.getTables()) {
                if (t.getTableGroupId() == groupId) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /**
     * A null or empty state list means any state and accepts every table.
     */
    private boolean containsState(List<Integer> states, int useState) {
        if (!ListUtils.isEmpty(states)) {
            for (int k = 0; k < states.size(); k++) {
                // states.get(k) is an Integer, unboxed here for the comparison with the int use
                // state.
                if (states.get(k) == useState) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * floorId <= 0 means all floors, an empty state list means any state, and excludeId <= 0 means
     * nothing is excluded. Example: floorId 2, states [1], excludeId 7 returns the tables on floor
     * 2 whose use state is 1, except table 7.
     */
    public List<TableItem> filterTables(int floorId, List<Integer> states, int excludeId) {
        List<TableItem> tables = new ArrayList<>();
        if (!ListUtils.isEmpty(floors)) {
            for (int k = 0; k < floors.size(); k++) {
                if (floorId > 0 && floors.get(k).getId() != floorId) {
                    continue;
                }
                List<TableItem> items = floors.get(k).getTables();
                if (ListUtils.isEmpty(items)) {
                    continue;
                }
                // With neither filter active, the whole floor list is appended at once.
                if (ListUtils.isEmpty(states) && excludeId <= 0) {
                    tables.addAll(items);
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        if (containsState(states, items.get(i).getUseState())
                                && (excludeId <= 0 || items.get(i).getId() != excludeId)) {
                            tables.add(items.get(i));
                        }
                    }
                }
            }
        }
        return tables;
    }
}
