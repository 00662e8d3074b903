package com.solririo.erp.employee.dialog;

/**
 * ImageCodeDialog passes the entered code and the user id here.
 */
public interface SelectionCallback {
    void onSelected(String selectionName, int index);
}
