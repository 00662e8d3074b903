/*
 * A plain stand-in for the XG push SDK's manager: the app only reports pages being shown and
 * hidden, and with no push service these calls do nothing.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
