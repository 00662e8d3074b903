/*
 * Nested beans for a table's ordered dishes: the order holds bills, each bill holds lines, and a
 * line is either a single dish (food) or a combo whose contents are in groupFoods. Nothing here
 * computes anything; counts, prices and states come exactly as the reply gives them.
 */
package com.solririo.erp.employee.models;

import java.math.BigDecimal;
import java.util.List;

/**
 * 已点菜品: the table's order id, its bills (one per submitted batch) and served / total counts.
 */
public class OrderFoodsRM {
    /**
     * The order id, not a bill id; bill ids are in BillItem.id.
     */
    private int id;
    private List<BillItem> billList;
    /**
     * servedCount and foodCount come from the reply and are not summed from the lines, so they can
     * be shown without walking the bills, for example 3 of 8 served.
     */
    private int servedCount;
    private int foodCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<BillItem> getBillList() {
        return billList;
    }

    public void setBillList(List<BillItem> billList) {
        this.billList = billList;
    }

    public int getServedCount() {
        return servedCount;
    }

    public void setServedCount(int servedCount) {
        this.servedCount = servedCount;
    }

    public int getFoodCount() {
        return foodCount;
    }

    public void setFoodCount(int foodCount) {
        this.foodCount = foodCount;
    }

    /**
     * 一次下单. confirmState 0 = awaiting the waiter's confirmation, 1 = confirmed. createTime is
     * epoch milliseconds.
     */
    public static class BillItem {
        private int id;
        /**
         * Primitive, so a missing value reads as 0, which means awaiting confirmation.
         */
        private int confirmState;
        /**
         * A long, because epoch milliseconds exceed the int range; it can be passed straight to
         * java.util.Date.
         */
        private long createTime;
        /**
         * The employee who placed this batch; null when the reply omits it.
         */
        private Employee employee;
        /**
         * The lines of this batch; null or empty when the reply has none.
         */
        private List<BillFood> billDetailDTOs;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getConfirmState() {
            return confirmState;
        }

        public void setConfirmState(int confirmState) {
            this.confirmState = confirmState;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public Employee getEmployee() {
            return employee;
        }

        public void setEmployee(Employee employee) {
            this.employee = employee;
        }

        public List<BillFood> getBillDetailDTOs() {
            return billDetailDTOs;
        }

        public void setBillDetailDTOs(List<BillFood> billDetailDTOs) {
            this.billDetailDTOs = billDetailDTOs;
        }
    }

    /**
     * 下单员工
     */
    public static class Employee {
        /**
         * Only the name is kept; no id.
         */
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 一行菜品. type 100 = returned, 106 = given; foodState 1 = served (null when unknown).
     * groupFoods holds a combo's contents.
     */
    public static class BillFood {
        /**
         * The line id, separate from the bill and order ids above.
         */
        private int id;
        private int count;
        private int type;
        /**
         * An Integer rather than an int, so an absent state stays null instead of reading as 0.
         * Check for null before comparing, because unboxing a null throws.
         */
        private Integer foodState;
        private Food food;
        /**
         * Null when the reply carries no combo contents, so check it before iterating.
         */
        private List<BillGroupFood> groupFoods;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Integer getFoodState() {
            return foodState;
        }

        public void setFoodState(Integer foodState) {
            this.foodState = foodState;
        }

        public Food getFood() {
            return food;
        }

        public void setFood(Food food) {
            this.food = food;
        }

        public List<BillGroupFood> getGroupFoods() {
            return groupFoods;
        }

        public void setGroupFoods(List<BillGroupFood> groupFoods) {
            this.groupFoods = groupFoods;
        }
    }

    /**
     * The dish of a bill line: name, chosen norm (null without one), charged and list price.
     */
    public static class Food {
        private String foodName;
        /**
         * Null when the dish has no norm, so read its fields only after a null check.
         */
        private ShopFoodsNorms norm;
        /**
         * actualPrice is the amount charged and sellPrice the list price; they differ when a
         * discount applies, for example list 20.00 and charged 18.00.
         */
        private BigDecimal actualPrice;
        private BigDecimal sellPrice;

        public String getFoodName() {
            return foodName;
        }

        public void setFoodName(String foodName) {
            this.foodName = foodName;
        }

        public ShopFoodsNorms getNorm() {
            return norm;
        }

        public void setNorm(ShopFoodsNorms norm) {
            this.norm = norm;
        }

        public BigDecimal getActualPrice() {
            return actualPrice;
        }

        public void setActualPrice(BigDecimal actualPrice) {
            this.actualPrice = actualPrice;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }
    }

    /**
     * 套餐内的一道菜
     */
    public static class BillGroupFood {
        private String foodName;
        /**
         * Follows the same rule as Food.norm: null when there is no norm.
         */
        private ShopFoodsNorms norm;
        /**
         * The count of this dish inside the combo line, as the reply gives it.
         */
        private int count;
        /**
         * Nullable for the same reason as BillFood.foodState; each dish in a combo carries its own
         * served state, so part of a combo can be served while the rest is not.
         */
        private Integer foodState;

        public String getFoodName() {
            return foodName;
        }

        public void setFoodName(String foodName) {
            this.foodName = foodName;
        }

        public ShopFoodsNorms getNorm() {
            return norm;
        }

        public void setNorm(ShopFoodsNorms norm) {
            this.norm = norm;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Integer getFoodState() {
            return foodState;
        }

        public void setFoodState(Integer foodState) {
            this.foodState = foodState;
        }
    }
}
