package com.solririo.erp.employee.api.result;

import com.solririo.erp.employee.models.AppVersion;

/**
 * 版本更新检测
 */
public class CheckVerResult extends BaseResult<AppVersion> {

}
