/*
 * Checks HttpClientHelper against the test server. A request succeeds only under the host name its
 * certificate holds, and failing requests of each kind (url-encoded post, multipart post, bitmap
 * download) give their pooled connection back, so a later request still gets through. Each call
 * reports failure by returning null.
 */
package com.solririo.erp.employee;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.net.HttpClientHelper;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The HTTPS client under every request: whom it trusts, and the pooled connections it gives back. */
public class NetworkTest extends AppTestSupport {

    private static Object post(HttpClientHelper http, String url) {
        // No headers and an empty form are sent; the result is a JSONObject on success and null on
        // failure, as the tests check.
        return http.postUrlEncoded(url, null, new ArrayList<NameValuePair>(), true);
    }

    @Test
    public void answersComeOnlyFromTheServerItsCertificateNames() {
        HttpClientHelper http = new HttpClientHelper(RuntimeEnvironment.getApplication());
        assertTrue(post(http, ApiURL.CHECK_VER) instanceof JSONObject);
        // the same server under a name that its certificate does not hold
        assertNull(post(http, ApiURL.CHECK_VER.replace("m.erp-server.example", "localhost")));
    }

    @Test
    public void refusedRequestsGiveTheirConnectionsBack() {
        HttpClientHelper http = new HttpClientHelper(RuntimeEnvironment.getApplication());
        String missing = ApiURL.BASEURL + "public/noSuchPage.do";
        Map<String, Object> part = new HashMap<>();
        part.put("name", "value");
        // the pool holds two connections to the server
        for (int i = 0; i < 2; i++) {
            // Six failed requests against a two-connection pool would exhaust it if any kept its
            // connection, so the final success shows each one was released.
            assertNull(post(http, missing));
            assertNull(http.postMultipart(missing, new HashMap<>(part), null));
            assertNull(http.downloadBitmap(missing, null, new BitmapFactory.Options()));
        }
        assertTrue(post(http, ApiURL.CHECK_VER) instanceof JSONObject);
    }
}
