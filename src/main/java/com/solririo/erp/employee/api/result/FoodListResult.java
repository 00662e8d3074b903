/*
 * Typed response whose data is a list of FoodTypeDTO entries.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.FoodTypeDTO;

import java.util.List;

public class FoodListResult extends BaseResult<List<FoodTypeDTO>> {

}
