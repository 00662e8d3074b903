package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.AccountInfosRM;

/**
 * 用户信息
 */
public class AccountInfosResult extends BaseResult<AccountInfosRM> {

}
