package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.OrderFoodsRM;

/**
 * 已点菜品
 */
public class OrderFoodsResult extends BaseResult<OrderFoodsRM> {
}
