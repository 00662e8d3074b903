package com.solririo.erp.employee.api.result;

/**
 * 图片验证码: data carries the picture bytes (sent as base64 text).
 */
public class ImageCodeResult extends BaseResult<byte[]> {
}
