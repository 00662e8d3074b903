/*
 * Serializable holder for a login result: a token and a temporary token, the user as UserRM, a
 * list of ShopItem entries and a list of AuthRM entries, each set and read through plain
 * accessors.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginRM implements Serializable {
    private String token;
    private UserRM user;

    private String tempToken;
    /**
     * Typed as ArrayList, so setShops accepts only an ArrayList while setAuth takes any List.
     */
    private ArrayList<ShopItem> shops;
    private List<AuthRM>auth;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserRM getUser() {
        return user;
    }

    public void setUser(UserRM user) {
        this.user = user;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public ArrayList<ShopItem> getShops() {
        return shops;
    }

    public void setShops(ArrayList<ShopItem> shops) {
        this.shops = shops;
    }

    public List<AuthRM> getAuth() {
        return auth;
    }

    public void setAuth(List<AuthRM> auth) {
        this.auth = auth;
    }
}
