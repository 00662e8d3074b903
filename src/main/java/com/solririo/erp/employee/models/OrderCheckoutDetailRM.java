/*
 * Bean for the amounts of a table's checkout; each is a BigDecimal, so money stays exact.
 */
package com.solririo.erp.employee.models;

import java.math.BigDecimal;

/**
 * 结账信息: total, payable after discounts, paid so far, still to pay, whether fully paid, and
 * the order serial number.
 */
public class OrderCheckoutDetailRM {
    private BigDecimal totalAmount;
    /**
     * Counted after discounts, so it can be less than totalAmount.
     */
    private BigDecimal payable;
    private BigDecimal paid;
    /**
     * Despite its name, this is the amount still to pay. For example, payable 100.00 and paid
     * 30.00 would leave 70.00, though nothing here computes or checks that.
     */
    private BigDecimal payment;
    /**
     * Primitive, so it reads as false when absent; it is taken from the reply, not derived from
     * the amounts.
     */
    private boolean payOver;
    /**
     * A text serial number, not the numeric order id.
     */
    private String code;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPayable() {
        return payable;
    }

    public void setPayable(BigDecimal payable) {
        this.payable = payable;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public boolean isPayOver() {
        return payOver;
    }

    public void setPayOver(boolean payOver) {
        this.payOver = payOver;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
