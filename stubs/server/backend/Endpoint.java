// Part of the small working replacement of the restaurant's backend server: one app endpoint.
package backend;

import com.alibaba.fastjson.JSONObject;

/** Answers one request; runs under the server's lock, so it may change the state freely. */
public interface Endpoint {
    JSONObject handle(Call c) throws Exception;
}
