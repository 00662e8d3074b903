package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.OrderCheckoutDetailRM;

/**
 * 下单前提交折扣、抹零等
 */
public class OrderCheckoutResult extends BaseResult<OrderCheckoutDetailRM> {

}
