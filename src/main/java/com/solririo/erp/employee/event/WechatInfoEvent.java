/*
 * Mutable event wrapper around one WechatInfoResult, set at construction and replaceable through
 * setData; it adds no logic of its own.
 */
package com.solririo.erp.employee.event;

import com.solririo.erp.employee.api.result.WechatInfoResult;

public class WechatInfoEvent {
    private WechatInfoResult mData;

    public WechatInfoEvent(WechatInfoResult data) {
        mData = data;
    }

    public WechatInfoResult getData() {
        return mData;
    }

    public void setData(WechatInfoResult data) {
        mData = data;
    }
}
