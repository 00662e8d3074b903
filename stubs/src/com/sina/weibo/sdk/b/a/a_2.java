/*
 * A plain stand-in for the Weibo SDK's sign-in (SSO) handler, under the name the app uses: there is
 * no Weibo sign-in here, so an activity result is never its answer and a(...) does nothing.
 */
package com.sina.weibo.sdk.b.a;

import android.content.Intent;

public class a_2 {

    /** authorizeCallBack. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
