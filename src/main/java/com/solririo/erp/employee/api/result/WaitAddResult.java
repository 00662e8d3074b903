package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.WaitQueueListRM;

/**
 * 添加等位单
 */
public class WaitAddResult extends BaseResult<WaitQueueListRM.WaitQueue> {

}
