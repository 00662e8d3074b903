/*
 * Bean that groups a floor's id and name with the tables on it.
 */
package com.solririo.erp.employee.models;

import java.util.List;

/**
 * 区域 (floor / area) with its tables.
 */
public class FloorItem {
    private int id;
    private String name;
    /**
     * Stored and returned as the same list with no copy, so changes made through getTables alter
     * this item; it is null when the reply has no tables.
     */
    private List<TableItem> tables;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TableItem> getTables() {
        return tables;
    }

    public void setTables(List<TableItem> tables) {
        this.tables = tables;
    }
}
