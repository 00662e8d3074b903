/*
 * Serializable bean for one dish category.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;

/**
 * 菜品分类
 */
public class FoodType implements Serializable {
    /**
     * The id that ShopFoods.typeId refers to when the client fills dish types from the category
     * list.
     */
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
