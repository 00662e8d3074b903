/*
 * Keeps an in-memory list of requested food items for each table id, each item keyed by goods id
 * and norms id and holding a count. createCart must run for a table before setItemCount, which
 * throws otherwise. getItemCount returns 0 for an unknown table or item, and clearCart drops the
 * whole list.
 */
package com.solririo.erp.employee.session;

import com.solririo.erp.employee.api.request.FoodRequestItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记录餐桌点菜
 */
public class FoodRequestCart {
    private static FoodRequestCart instance;

    public static synchronized FoodRequestCart getInstance() {
        if (instance == null) {
            instance = new FoodRequestCart();
        }
        return instance;
    }

    private HashMap<Integer, List<FoodRequestItem>> cartItems = new HashMap<Integer, List<FoodRequestItem>>();

    protected FoodRequestCart() {

    }

    /**
     * Rejects ids of zero or less. An existing cart for the same table is replaced by an empty
     * one, losing its items.
     */
    public boolean createCart(int tableId) {
        if (tableId <= 0) {
            return false;
        }
        cartItems.put(tableId, new ArrayList<FoodRequestItem>());
        return true;
    }

    public void clearCart(int tableId) {
        if (cartItems.containsKey(tableId)) {
            cartItems.remove(tableId);
        }
    }

    /**
     * Sets rather than adds. An item with the same goods id and norms id has its count
     * overwritten; otherwise a new item is appended. A count of 0 is stored as is and does not
     * remove the item.
     */
    public void setItemCount(int tableId, int foodId, int foodNormsId, int num) {
        if (!cartItems.containsKey(tableId)) {
            throw new RuntimeException(" changeFoodCount : " + tableId);
        }

        List<FoodRequestItem> items = cartItems.get(tableId);
        for (FoodRequestItem item : items) {
            if (foodId == item.getGoodsId() && foodNormsId == item.getNormsId()) {
                item.setGoodsCount(num);
                return;
            }
        }

        FoodRequestItem item = new FoodRequestItem();
        item.setGoodsId(foodId);
        item.setGoodsCount(num);
        item.setNormsId(foodNormsId);

        items.add(item);
    }

    public int getItemCount(int tableId, int foodId, int foodNormsId) {
        if (cartItems.containsKey(tableId)) {
            List<FoodRequestItem> items = cartItems.get(tableId);
            for (FoodRequestItem item : items) {
                if (foodId == item.getGoodsId() && foodNormsId == item.getNormsId()) {
                    return item.getGoodsCount();
                }
            }
        }
        return 0;
    }
}
