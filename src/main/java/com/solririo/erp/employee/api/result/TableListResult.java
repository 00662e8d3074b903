package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.FloorItem;

import java.util.List;

/**
 * 餐台列表
 */
public class TableListResult extends BaseResult<List<FloorItem>> {

}
