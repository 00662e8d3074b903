/*
 * Reply to a booking-code check; it adds state and orderId to the shared envelope.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.TableItem;

/**
 * 验证预约消费码: data is the table the booking was seated at. When the booking could not be seated
 * (state 1 = its table is taken, 2 = it has no table), orderId names the booking.
 */
public class OrderConfirmResult extends BaseResult<TableItem> {
    /**
     * Primitive, so it reads as 0 when the reply omits it; only 1 and 2 carry the meanings given
     * above.
     */
    private int state;
    private int orderId;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
