/*
 * Bean for the WeChat token reply; because it extends the envelope, status and msg are read as
 * well, and data is left as an untyped Object.
 */
package com.solririo.erp.employee.api.result;

/**
 * 微信 access_token 接口的返回 (code 换 access_token 与 openid).
 */
public class WeChatGetResult extends BaseResult<Object> {
    /**
     * The snake_case name matches the reply key exactly.
     */
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
