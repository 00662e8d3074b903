package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.PrebookOrder;

/**
 * 预约单详情
 */
public class PrebookOrderDetailResult extends BaseResult<PrebookOrder> {

}
