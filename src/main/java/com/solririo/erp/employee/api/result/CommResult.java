package com.solririo.erp.employee.api.result;

/**
 * 此类主要用于不需要对返回结果进行JSON解析的请求
 */
public class CommResult extends BaseResult<Object> {
}
