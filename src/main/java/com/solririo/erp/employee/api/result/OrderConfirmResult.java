package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.TableItem;

/**
 * 验证预约消费码: data is the table the booking was seated at.
 */
public class OrderConfirmResult extends BaseResult<TableItem> {
}
