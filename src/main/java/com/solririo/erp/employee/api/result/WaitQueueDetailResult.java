/*
 * Queue-ticket reply whose data is a single ticket; name and waitTime sit at the top level of the
 * reply, beside the data.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.WaitQueueListRM;

/**
 * 等位单详情: besides the ticket, the reply carries the queue-type name and the estimated wait
 * in minutes.
 */
public class WaitQueueDetailResult extends BaseResult<WaitQueueListRM.WaitQueue> {
    private String name;
    /**
     * In minutes; primitive, so it reads as 0 when the reply omits it.
     */
    private int waitTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
