/*
 * Carries a list of FoodRequestItem entries. The constructor starts the list empty rather than
 * null, but the setter will accept any list, null included.
 */
package com.solririo.erp.employee.api.request;

import java.util.ArrayList;
import java.util.List;

public class FoodRemindRequest {

    private List<FoodRequestItem> foodsList;

    public FoodRemindRequest() {
        foodsList = new ArrayList<>();
    }

    public List<FoodRequestItem> getFoodsList() {
        return foodsList;
    }

    public void setFoodsList(List<FoodRequestItem> foodsList) {
        this.foodsList = foodsList;
    }

}
