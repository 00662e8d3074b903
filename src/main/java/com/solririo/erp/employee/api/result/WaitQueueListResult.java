/*
 * Wait-queue list response whose getData never returns null; when no data is present it returns a
 * new empty WaitQueueListRM on each call.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.WaitQueueListRM;

/* 等位单列表
 */
public class WaitQueueListResult extends BaseResult<WaitQueueListRM> {

    @Override
    public WaitQueueListRM getData() {
        return super.getData() != null ? super.getData() : new WaitQueueListRM();
    }
}
