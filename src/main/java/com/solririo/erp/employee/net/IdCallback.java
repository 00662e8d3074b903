/*
 * Callback that receives a single Integer id when one becomes available.
 */
package com.solririo.erp.employee.net;

public interface IdCallback {

	public void onId(Integer id);

}
