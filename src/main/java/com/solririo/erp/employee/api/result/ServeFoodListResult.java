package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.ServeFoodItem;

import java.util.List;

/**
 * 上菜列表返回结果
 */
public class ServeFoodListResult extends BaseResult<List<ServeFoodItem>> {
}
