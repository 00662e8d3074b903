/*
 * Holds the login result as a singleton, restored from SharedPrefs on the first getInstance call
 * and written back on each saveLogin. A user counts as logged in only while a login object with a
 * non-empty token exists. Token, name and auth list come from it then, and empty values otherwise.
 * logout saves null, clearing the stored copy too. The token key starts with a built-in default
 * until initTokenKey replaces it with a device code.
 */
package com.solririo.erp.employee.session;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.image.DeviceCodeHelper;
import com.solririo.erp.employee.models.AuthRM;
import com.solririo.erp.employee.models.LoginRM;
import com.solririo.erp.employee.models.UserRM;
import com.solririo.module.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserSession {
    private static UserSession instance;
    private LoginRM loginInfo;

    /**
     * Creating and loading inside the synchronized method means the first caller already sees the
     * stored login.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.loadLogin();
        }
        return instance;
    }

    private String tokenKey = "1234567890qwertyuiop";

    protected UserSession() {

    }

    public void initTokenKey(Context context) {
        tokenKey = DeviceCodeHelper.getCode(context, "1000000020");
        Logger.info("token code initialized");
    }
    /**
     * Persists under key "user" as JSON. Saving null writes an empty string, so a later load
     * yields null.
     */
    public void saveLogin(LoginRM user) {
        this.loginInfo = user;
        SharedPrefs.putObject("user", this.loginInfo);
    }

    private void loadLogin() {
        this.loginInfo = SharedPrefs.getObject("user", LoginRM.class);
    }

    public boolean isLoggedIn() {
        return loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken());
    }

    public String getUserName() {
        return isLoggedIn() ? loginInfo.getUser().getName() : "";
    }

    public String getToken() {
        return isLoggedIn() ? loginInfo.getToken() : "";
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void logout() {
        saveLogin(null);
    }

    /**
     * Unlike getUserName, there is no login check here, so loginInfo must be non-null.
     */
    public UserRM getUser() {
        return loginInfo.getUser();
    }

    /**
     * When logged in, returns the login object's own list, which is not copied.
     */
    public List<AuthRM> getAuthList() {
        if (!isLoggedIn()) {
            return new ArrayList<AuthRM>();
        } else {
            return loginInfo.getAuth();
        }
    }

    /**
     * Reads the "imagequality" preference, defaulting to false.
     */
    public boolean isImageQualityHigh() {
        return SharedPrefs.getBoolean("imagequality", false);
    }
}
