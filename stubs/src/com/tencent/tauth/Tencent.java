/*
 * A plain stand-in for the QQ SDK's Tencent entry class: there is no QQ sign-in here, so an
 * activity result is never one of its answers.
 */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // This always returns false and never calls the listener, unlike the QQ SDK, which passes
        // its own sign-in results to the listener.
        return false;
    }
}
