/*
 * Returns a per-app, per-device code, creating and storing it on the first call.
 */
package com.solririo.erp.employee.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stable per-device code (sent as tokenCode). Made once per appId, from the device's ANDROID_ID
 * when there is one and a random UUID otherwise, and kept in private preferences after that.
 */
public class DeviceCodeHelper {

    public static String getCode(Context context, String appId) {
        SharedPreferences prefs = context.getSharedPreferences("device_code", Context.MODE_PRIVATE);
        String key = "code_" + appId;
        String code = prefs.getString(key, null);
        // A stored empty string counts as missing, so a new code is made.
        if (TextUtils.isEmpty(code)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            // nameUUIDFromBytes hashes "appId:seed" into a name-based UUID, so the same ANDROID_ID
            // and appId always give the same code, even after the preference is cleared. Removing
            // the dashes leaves 32 hex characters.
            code = UUID.nameUUIDFromBytes((appId + ":" + seed).getBytes()).toString().replace("-", "");
            // commit() writes to disk synchronously before the code is returned.
            prefs.edit().putString(key, code).commit();
        }
        return code;
    }
}
