/*
 * Adds one extra field, step, to the shared envelope used by the table-operation replies.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.TableItem;

/**
 * 餐台详情 / 开台、换台、并台、拆台、清台 的返回结果. step 1 on a failed open means the table
 * is already open.
 */
public class TableDetailResult extends BaseResult<TableItem> {
    /**
     * Primitive, so it reads as 0 when the reply omits it.
     */
    private int step;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
