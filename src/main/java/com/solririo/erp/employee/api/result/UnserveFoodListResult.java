package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.UnserveFoodGroup;

import java.util.List;

/**
 * 查询催菜列表返回结果
 */
public class UnserveFoodListResult extends BaseResult<List<UnserveFoodGroup>> {

}
