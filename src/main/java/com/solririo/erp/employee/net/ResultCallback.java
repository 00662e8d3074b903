/*
 * Generic callback receiving a typed result along with the integer request code.
 */
package com.solririo.erp.employee.net;

public interface ResultCallback<T> {
	public void onResult(T result, int requestCode);
}
