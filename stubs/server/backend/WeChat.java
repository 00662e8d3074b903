// Part of the small working replacement of the restaurant's backend server: a plain stand-in for the
// two WeChat OAuth calls the app makes on api.weixin.qq.com (/sns/oauth2/access_token, /sns/userinfo).
// There is no WeChat app: whoever drives the app hands it an auth code of the form "wx-<name>", where
// <name> is the "name" of a seed WeChat user (state.wechatUsers in seed/accounts.json).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

final class WeChat {
    static final String CODE_PREFIX = "wx-";

    private WeChat() {
    }

    static JSONObject handle(Call c) {
        Backend b = c.backend;
        if (c.path.equals("/sns/oauth2/access_token")) {
            // WeChat requires appid, secret and grant_type and accepts each code only once; this
            // stub reads only the code, so one code can be exchanged for any number of tokens.
            String code = c.p("code");
            JSONObject user = code != null && code.startsWith(CODE_PREFIX) ? user(b, "name", code.substring(CODE_PREFIX.length())) : null;
            if (user == null) {
                Backend.log("WeChat: access_token for code " + code + ": invalid code (form: " + CODE_PREFIX + "<seed WeChat user name>)");
                return error(40029, "invalid code");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            b.state.getJSONObject("wechatTokens").put(token, user.getString("openid"));
            Backend.log("WeChat: code " + code + " -> openid " + user.getString("openid") + ", access_token " + token);
            JSONObject r = new JSONObject(true);
            r.put("access_token", token);
            // Nothing here ever removes a token from state.wechatTokens, so it keeps working past
            // expires_in, whereas WeChat's access tokens lapse after that many seconds.
            r.put("expires_in", 7200);
            r.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            r.put("openid", user.getString("openid"));
            r.put("scope", "snsapi_userinfo");
            r.put("unionid", user.getString("unionid"));
            return r;
        }
        if (c.path.equals("/sns/userinfo")) {
            String token = c.p("access_token");
            String openid = token == null ? null : b.state.getJSONObject("wechatTokens").getString(token);
            if (openid == null || !openid.equals(c.p("openid"))) {
                Backend.log("WeChat: userinfo for access_token " + token + ", openid " + c.p("openid") + ": invalid credential");
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            JSONObject user = user(b, "openid", openid);
            Backend.log("WeChat: userinfo openid " + openid + " -> unionid " + user.getString("unionid") + " (" + user.getString("nickname") + ")");
            JSONObject r = new JSONObject(true);
            r.put("openid", openid);
            r.put("nickname", user.getString("nickname"));
            r.put("sex", user.getIntValue("sex"));
            r.put("language", "zh_CN");
            r.put("city", "");
            r.put("province", "");
            r.put("country", "CN");
            r.put("headimgurl", "");
            r.put("privilege", new JSONArray());
            r.put("unionid", user.getString("unionid"));
            return r;
        }
        Backend.log("WeChat: " + c.path + ": no such API");
        return error(40066, "invalid url");
    }

    private static JSONObject user(Backend b, String key, String value) {
        JSONArray users = b.state.getJSONArray("wechatUsers");
        for (int i = 0; i < users.size(); i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("errcode", code);
        r.put("errmsg", msg);
        return r;
    }
}
