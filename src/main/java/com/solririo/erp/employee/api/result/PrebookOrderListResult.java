package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.PrebookOrder;

import java.util.List;

/**
 * 预约单列表
 */
public class PrebookOrderListResult extends BaseResult<List<PrebookOrder>> {
}
