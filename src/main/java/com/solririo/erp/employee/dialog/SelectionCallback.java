package com.solririo.erp.employee.dialog;

/**
 * ImageCodeDialog passes the entered code and the phone-change step here.
 */
public interface SelectionCallback {
    void onSelected(String code, int step);
}
