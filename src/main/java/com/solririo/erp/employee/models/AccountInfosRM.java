/*
 * Serializable bean of the user's account profile, so it can be passed as a Serializable extra.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;

/**
 * 账户信息. wechatOpenId and userPass are flags: "1" = bound / set.
 */
public class AccountInfosRM implements Serializable {
    private String headPic;
    private String realName;
    private String email;
    private int sex;
    /**
     * Kept as text exactly as received; no date parsing happens here.
     */
    private String birthday;
    private String mobile;
    /**
     * Holds the flag described above rather than an open id; comparing it with "1".equals(...)
     * also copes with null.
     */
    private String wechatOpenId;
    /**
     * Likewise only a flag, never the password itself, so it is compared with "1" in the same way.
     */
    private String userPass;

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public void setWechatOpenId(String wechatOpenId) {
        this.wechatOpenId = wechatOpenId;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }
}
