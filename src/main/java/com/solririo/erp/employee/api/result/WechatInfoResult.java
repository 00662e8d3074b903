/*
 * Bean for the WeChat user-info reply, keeping only the two ids.
 */
package com.solririo.erp.employee.api.result;

/**
 * 微信用户信息接口的返回.
 */
public class WechatInfoResult extends BaseResult<Object> {
    private String openid;
    /**
     * Null when the reply carries no unionid.
     */
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
