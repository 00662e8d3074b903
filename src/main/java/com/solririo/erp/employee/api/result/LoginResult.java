/*
 * Typed response whose data payload is a single LoginRM object.
 */
package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.LoginRM;

public class LoginResult extends BaseResult<LoginRM> {
}
