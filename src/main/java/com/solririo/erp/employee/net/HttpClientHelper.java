/*
 * Sends HTTP POST requests through one shared Apache HttpClient and turns replies into a JSON
 * object, a raw string or a decoded Bitmap. A constructor must run first, since every request
 * method dereferences the static client. The Context constructor installs a pooled client with a
 * keystore-backed HTTPS socket factory, and the no-argument one installs a plain client with
 * 30-second timeouts. The static client, trust store and captured JSESSIONID are shared by all
 * instances, while each instance keeps its own HttpContext and overwrites its request, response
 * and body fields on every call. All three request methods sort their parameters by value in
 * descending order, treat only status 200 as success and return null on any other status or caught
 * I/O failure.
 */
package com.solririo.erp.employee.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.TZApp;
import com.solririo.module.base.util.Logger;
import com.solririo.module.base.utils.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ssl.socket.KeyStoreSSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {

    /**
     * Text of the last successful reply; reset to null at the start of each call so a failed call
     * never returns a previous body.
     */
    private String responseBody;
    /**
     * Shared by every instance and created by whichever constructor runs first; the Context
     * constructor may replace it with the pooled HTTPS client.
     */
    private static DefaultHttpClient httpClient = null;
    /**
     * Per-instance execution context passed to every execute call made by this helper.
     */
    private HttpContext httpContext = new BasicHttpContext();
    private static final Integer HTTPS_PORT = 443;
    /**
     * Shared trust store; the Context constructor returns at once whenever it is non-null.
     */
    private static KeyStore trustStore = null;

    /**
     * Last response and request of this instance, overwritten by each call; results reach callers
     * through return values, these only hold the latest call.
     */
    HttpResponse response = null;
    HttpPost request = null;
    /**
     * session id
     */
    private static String sessionId;
    /**
     * Optional listener; when set, postMultipart wraps its body in a MultipartProgressEntity
     * instead of a plain MultipartEntity.
     */
    protected MultipartProgressEntity.ProgressListener progressListener;

    public HttpClientHelper(Context context) {
        // The shared client is built once, so its pooled connections and cookies are kept.
        if (trustStore != null) {
            return;
        }
        // A default client is installed first so requests still have a client if any step below
        // throws and is only logged.
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        try {
            // Assigned before the asset is opened, so an open or load failure still leaves it
            // non-null and stops later attempts; only a failure of getInstance itself leaves it
            // null for another try.
            trustStore = KeyStore.getInstance("bks");
            InputStream inputStream = context.getResources().getAssets()
                    .open("huoguo2.bks");

            try {
                // A load failure is only logged, and building the socket factory still proceeds
                // with the store as it stands.
                trustStore.load(inputStream, "YOUR_KEYSTORE_PASSWORD"
                        .toCharArray());
            } catch (Exception e) {
                Logger.error("加载客户端服务器端通信秘钥失败...");

            } finally {
                try {
                    // Closed in finally so the asset stream is released whether or not the load
                    // succeeded.
                    inputStream.close();
                } catch (Exception e) {
                    Logger.error("服务器信任证书字节流关闭失败...");
                }
            }

            SSLSocketFactory sf = new KeyStoreSSLSocketFactory(trustStore);
            // Strict host-name verification rejects server certificates whose names don't match
            // the requested host.
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
            // Expect: 100-continue lets the server refuse a request before a large body such as a
            // multipart upload is sent.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // Three 30000 ms limits: waiting for a pooled connection, opening a connection, and
            // waiting for data on the socket.
            ConnManagerParams.setTimeout(params, 30000);//连接超时
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Plain http stays on port 80 and https on port 443 through the keystore-backed
            // factory; no other schemes are registered.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, HTTPS_PORT));

            // The thread-safe manager pools connections so the shared static client can serve
            // several threads at once.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);

        } catch (KeyManagementException e) {
            Logger.error("客户端服务器端通信秘钥证书管理异常...");
        } catch (UnrecoverableKeyException e) {
            Logger.error("客户端服务器端通信秘钥证书秘钥不匹配...");
        } catch (KeyStoreException e) {
            Logger.error("客户端服务器端通信秘钥证书库异常...");
        } catch (FileNotFoundException e) {
            Logger.error("找不到客户端服务器端通信秘钥证书文件...");
        } catch (NoSuchAlgorithmException e) {
            Logger.error("服务器端通信秘钥加解密异常...");
        } catch (ClientProtocolException e) {
            Logger.error("客户端服务器端通信协议异常...");
        } catch (IOException e) {
            Logger.error("客户端服务器端通信证书文件读写异常...");
        }
    }


    /**
     * Builds a plain client with 30-second timeouts only when none exists yet, so it never
     * replaces the pooled HTTPS client, and it leaves trustStore untouched.
     */
    public HttpClientHelper() {
        if (httpClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            ConnManagerParams.setTimeout(params, 30000);//连接超时
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            httpClient = new DefaultHttpClient(params);
        }
    }

    /**
     * Posts form-encoded parameters and returns a fastjson JSONObject when a 200 body parses as
     * JSON, the raw body string when it doesn't, or null on any other status or exception.
     */
    public Object postUrlEncoded(String url, HashMap headers, List<NameValuePair> post, boolean needCookie) {
        responseBody = null;
        // RFC 2109 cookie handling is set on the shared client before every request, so the
        // JSESSIONID cookie lands in its cookie store for saveSessionId.
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
        request = new HttpPost(url);
        response = null;
        request.setHeader("from", "huoguo_client_android");
        request.setHeader("hgver", util.getVersion(TZApp.getInstance()));
        request.setHeader("Accept", "application/json,text/html,"
                + "application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

        try {
            // A null or empty list sends the POST with no body.
            if (post != null && post.size() > 0) {
                // 进行排序
                Collections.sort(post, new Comparator<NameValuePair>() {
                    @Override
                    public int compare(NameValuePair left, NameValuePair right) {
                        // Negating compareTo sorts by value in descending order, ignoring names:
                        // values a, c, b become c, b, a. The caller's list is reordered in place,
                        // and a null value throws, which the catch-all below turns into a null
                        // result.
                        return 0 - left.getValue().compareTo(
                                right.getValue());
                    }
                });
                // 设置参数
                request.setEntity(new UrlEncodedFormEntity(post, HTTP.UTF_8));
            }
            // 发送请求
            response = httpClient.execute(request,
                    httpContext);
            Logger.debug("response.getStatusLine().getStatusCode() == " + response.getStatusLine().getStatusCode());
            // Only 200 counts as success; 201 or 204 go to the error branch like any failure.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                if (response != null && response.getEntity() != null) {
                    // UTF-8 is the fallback used when the reply declares no charset.
                    responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
                /**
                 * 会话为了取得会话ID
                 */
                saveSessionId();

            } else {
                Logger.error("HTTP URL: " + url + ", StatusCode : " + response.getStatusLine().getStatusCode() + ", Reason: " + response.getStatusLine().getReasonPhrase());
                // Draining the error body releases the pooled connection for reuse.
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            System.out.println("HTTPHelp : ClientProtocolException : " + e);
        } catch (IOException e) {
            System.out.println("HTTPHelp : IOException : " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseBody != null) {
            try {
                // A body that doesn't parse as a JSON object comes back as the plain string, so
                // callers must check the returned type.
                return JSONObject.parseObject(responseBody);
            } catch (JSONException js) {
                return responseBody;
            } catch (Exception e) {
                Logger.debug("JsonException", e);
                return responseBody;
            }
        } else {
            // Null here means a non-200 status, a caught exception, or a 200 reply without an
            // entity.
            return responseBody;
        }
    }

    /**
     * 保存会话，为了继续取得SESSIONID
     */
    private void saveSessionId() {
        // The id is read only while none is stored or the stored one has 10 characters or fewer; a
        // 32-character id, for example, stays fixed for the life of the process even if the server
        // issues a new cookie.
        if (sessionId == null || sessionId.length() <= 10) {
            // Takes the first cookie named JSESSIONID from the shared client's store, so it sees
            // cookies set by any instance's requests.
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            for (int i = 0; i < cookies.size(); ++i) {
                if ("JSESSIONID".equals(cookies.get(i).getName())) {
                    sessionId = cookies.get(i).getValue();
                    Logger.debug("JSESSIONID" + sessionId);
                    break;
                }
            }
        }
    }


    /**
     * 提交一个Post
     *
     * @param post
     *            post的参数
     * @return 解码后的图片
     */
    public Bitmap downloadBitmap(String url, List<NameValuePair> post, BitmapFactory.Options opts) {
        // Posts the same sorted form parameters as postUrlEncoded, with browser-style headers, and
        // decodes a 200 reply into a Bitmap; any other status or a caught I/O error gives null.
        responseBody = null;
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
        request = new HttpPost(url);

        response = null;
        request.setHeader("User-Agent",
                "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201Firefox/2.0.0.6 (Ubuntu-feisty)");
        request.setHeader("Accept", "application/json,text/html,"
                + "application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
        try {

            if (post != null && post.size() > 0) {
                // 进行排序
                Collections.sort(post, new Comparator<NameValuePair>() {
                    @Override
                    public int compare(NameValuePair left, NameValuePair right) {
                        // Same descending sort by value as postUrlEncoded, reordering the caller's
                        // list; here an exception from a null value is not caught and reaches the
                        // caller.
                        return 0 - left.getValue().compareTo(
                                right.getValue());
                    }
                });
                // 设置参数
                request.setEntity(new UrlEncodedFormEntity(post, HTTP.UTF_8));
            }

            // 发送请求
            response = httpClient.execute(request,
                    httpContext);

            // The session id is captured before the body is read, whereas postUrlEncoded captures
            // it after reading.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                /**
                 * 保存会话，为了继续取得SESSIONID
                 */
                saveSessionId();

                if (response != null && response.getEntity() != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The whole body is buffered in memory so it can be decoded from a byte array;
                    // writing it out also consumes the entity and frees the connection.
                    response.getEntity().writeTo(bao);
                    // opts goes straight to BitmapFactory, so a caller can subsample or read
                    // bounds only; bytes that aren't an image decode to null.
                    return BitmapFactory.decodeByteArray(bao.toByteArray(), 0, bao.size(),opts);
                }
            } else {
                // Draining a non-200 body returns the connection to the pool before null is
                // returned.
                EntityUtils.consume(response.getEntity());
            }


        } catch (ClientProtocolException e) {
            System.out.println("HTTPHelp : ClientProtocolException : " + e);

        } catch (IOException e) {
            System.out.println("HTTPHelp : IOException : " + e);
        }
        return null;
    }

    /**
     * 上传文件
     *
     * @param fileMap
     *            上传的数据
     * @return response
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public synchronized Object postMultipart(String url, Map<String, Object> fileMap, HashMap headers) {
        // Synchronized on this instance so two uploads through the same helper don't overwrite
        // each other's request and response fields; other instances and the other methods are not
        // locked.
        responseBody = null;
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
        request = new HttpPost(url);
        // Boundary is the current millisecond time followed by a random double below 100, for
        // example 1234 and 42.5 give 123442.5; the same string goes into the Content-Type header
        // and the entity so the two match.
        String boundary = String.valueOf(Calendar.getInstance().getTimeInMillis()) + Math.random() * 100;
        response = null;
        request.setHeader("User-Agent",
                "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201Firefox/2.0.0.6 (Ubuntu-feisty)");
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
        request.setHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");

        try {
            //设置参数
            if (fileMap != null && fileMap.size() > 0) {
                // Entries are copied into a list before sorting, so the caller's map is left as it
                // was.
                List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(fileMap.entrySet());
                // 进行排序
                Collections.sort(entries, new Comparator() {
                    @Override
                    public int compare(Object left, Object right) {
                        // Sorts entries in descending order of their values' toString text,
                        // ignoring keys; for a File this is its path. A null value throws here
                        // and, since only I/O exceptions are caught, reaches the caller.
                        return 0 - ((Map.Entry<String, Object>) left).getValue().toString()
                                .compareTo(
                                        ((Map.Entry<String, Object>) right).getValue()
                                                .toString());
                    }
                });

                MultipartEntity entity = null;
                // The progress entity gets the same mode, boundary and charset, so only the
                // progress reporting differs.
                if (progressListener != null) {
                    entity = new MultipartProgressEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                            boundary, Charset.forName(HTTP.UTF_8), progressListener);
                } else {
                    entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary,
                            Charset.forName(HTTP.UTF_8));
                }

                for (Map.Entry<String, Object> item : entries) {
                    String key = item.getKey();
                    Object value = item.getValue();
                    // Strings become UTF-8 text parts, a File one file part, and a File array one
                    // part per file, all under the same key; any other type is sent as its
                    // toString text.
                    if (value instanceof String) {
                        entity.addPart(key, new StringBody(value.toString(), Charset
                                .forName(HTTP.UTF_8)));
                    } else if (value instanceof File) {
                        entity.addPart(key, new FileBody((File) value));
                    } else if (value instanceof File[]) {

                        File[] files = (File[]) value;
                        for (File file : files) {
                            entity.addPart(key, new FileBody(file));
                        }
                    } else {
                        // 默认处理，封装为String类型
                        entity.addPart(key, new StringBody(item.getValue().toString(), Charset
                                .forName(HTTP.UTF_8)));
                    }
                }

                // With a null or empty map no entity is set, so the POST goes out with the
                // multipart header but no body.
                request.setEntity(entity);
            }

            // 发送请求
            response = httpClient.execute(request, httpContext);

            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                if (response != null && response.getEntity() != null) {
                    responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
                /**
                 * 保存会话，为了继续取得SESSIONID
                 */
                saveSessionId();
                // A 200 reply is returned as a JSONObject if it parses, else as the raw string; a
                // 200 without an entity returns null.
                if (responseBody != null) {
                    try {
                        return JSONObject.parseObject(responseBody);
                    } catch (JSONException js) {
                        return responseBody;
                    } catch (Exception e) {
                        Logger.debug("JsonException", e);
                        return responseBody;
                    }
                } else {
                    return responseBody;
                }
            } else {
                // Non-200 bodies are drained to free the connection, and the method falls through
                // to return null.
                EntityUtils.consume(response.getEntity());
            }

        } catch (ClientProtocolException e) {
            System.out.println("HTTPHelp : ClientProtocolException : " + e);
        } catch (IOException e) {
            System.out.println("HTTPHelp : IOException : " + e);
        }
        return null;

    }

}
