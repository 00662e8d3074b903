package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.ShopFoodsDTO;

import java.util.List;

/**
 * 搜索菜品返回结果
 */
public class FoodSearchResult extends BaseResult<List<ShopFoodsDTO>> {
}
