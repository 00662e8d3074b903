// Part of the small working replacement of the restaurant's backend server: staff accounts, login and
// shop choice, SMS / e-mail codes and image captchas, and the user centre (server-contract §2.1, §2.7,
// §4.1, §4.2). Codes and captcha answers are made here and printed to the log (Backend.deliver).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public final class Accounts {
    /** SMS / e-mail codes and captcha answers are good for this long. */
    static final long CODE_LIFE = 10 * 60 * 1000L;
    /** SMS to one number within CODE_LIFE that need no captcha; each further one needs a correct image code. */
    static final int FREE_SMS = 2;
    private static final Random random = new SecureRandom();

    private Accounts() {
    }

    public static void install(Backend b) {
        b.route("public/jsonUpgrade.do", c -> Backend.ok(Backend.copy(c.backend.state.getJSONObject("version"))));
        b.route("public/login.do", Accounts::login);
        b.route("public/jsonSwitchShop.do", Accounts::switchShop);
        b.route("public/loginOut.do", Accounts::logout);
        b.route("public/jsonSendSmsCode.do", Accounts::sendSmsCode);
        b.route("public/verifyCode.do", Accounts::verifyCode);
        b.route("public/memberForgetPass.do", Accounts::forgetPass);
        b.route("employee/jsonMemberInfo.do", c -> Backend.ok(memberInfo(c.account())));
        b.route("employee/modifyMemberInfo.do", Accounts::modifyMemberInfo);
        b.route("employee/jsonEmailCode.do", Accounts::emailCode);
        b.route("employee/validateEmail.do", Accounts::validateEmail);
        b.route("employee/modifyMemberEmail.do", Accounts::modifyMemberEmail);
        b.route("employee/modifyMemberMobile.do", Accounts::modifyMemberMobile);
        b.route("employee/jsonModifyUserPassWidthSmsCode.do", Accounts::passBySms);
        b.route("employee/jsonBindingWechat.do", Accounts::bindWechat);
        b.route("employee/jsonUnbindingWechat.do", Accounts::unbindWechat);
    }

    // ---------------------------------------------------------------- lookups

    /** The account with this id (element of state.accounts), null if none. */
    public static JSONObject account(Backend b, int id) {
        return find(b.state.getJSONArray("accounts"), "id", id);
    }

    /** The shop with this id (element of state.shops), null if none. */
    public static JSONObject shop(Backend b, int id) {
        return find(b.state.getJSONArray("shops"), "id", id);
    }

    static JSONObject byMobile(Backend b, String mobile) {
        return find(b.state.getJSONArray("accounts"), "mobile", mobile);
    }

    private static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Object v = o.get(key);
            if (v != null && (v.equals(value) || v.toString().equalsIgnoreCase(String.valueOf(value)))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject byUnionid(Backend b, String unionid) {
        JSONArray list = b.state.getJSONArray("accounts");
        for (int i = 0; i < list.size(); i++) {
            JSONObject w = list.getJSONObject(i).getJSONObject("wechat");
            if (w != null && unionid.equals(w.getString("unionid"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- login

    private static JSONObject login(Call c) {
        Backend b = c.backend;
        JSONObject acc;
        if (c.p("userName") != null) {
            String name = c.p("userName").trim();
            acc = byMobile(b, name);
            if (acc == null) {
                acc = find(b.state.getJSONArray("accounts"), "userName", name);
            }
            String pass = acc == null ? null : acc.getString("password");
            if (pass == null || pass.isEmpty() || !pass.equals(c.p("password"))) {
                return Backend.fail("账号或密码错误");
            }
        } else if (c.p("mobile") != null) {
            acc = byMobile(b, c.p("mobile"));
            if (acc == null) {
                return Backend.fail("该手机号未注册员工账号");
            }
            if (!checkSms(b, c.p("mobile"), "1", c.p("code"))) {
                return Backend.fail("验证码错误或已过期");
            }
        } else if (c.p("unionid") != null) {
            acc = byUnionid(b, c.p("unionid"));
            if (acc == null) {
                return Backend.fail("该微信未绑定员工账号，请先用手机号登录后在账户信息中绑定");
            }
        } else if (c.p("qqOpenId") != null) {
            acc = find(b.state.getJSONArray("accounts"), "qqOpenId", c.p("qqOpenId"));
            if (acc == null) {
                return Backend.fail("该QQ未绑定员工账号");
            }
        } else {
            return Backend.fail("请输入账号和密码");
        }
        JSONArray shopIds = acc.getJSONArray("shopIds");
        if (shopIds == null || shopIds.isEmpty()) {
            return Backend.fail("该账号未分配店铺");
        }
        if (shopIds.size() == 1) {
            return Backend.ok(loginData(b, acc, shopIds.getIntValue(0)), "登录成功");
        }
        String temp = newToken();
        JSONObject t = new JSONObject(true);
        t.put("accountId", acc.getIntValue("id"));
        t.put("time", System.currentTimeMillis());
        b.state.getJSONObject("tempTokens").put(temp, t);
        JSONObject d = new JSONObject(true);
        d.put("tempToken", temp);
        d.put("shops", shopItems(b, acc));
        Backend.log("account " + acc.getString("mobile") + " works in " + shopIds.size() + " shops: tempToken " + temp);
        return Backend.ok(d, "请选择要登录的店铺");
    }

    private static JSONObject switchShop(Call c) {
        Backend b = c.backend;
        String temp = c.p("tempToken");
        JSONObject t = temp == null ? null : b.state.getJSONObject("tempTokens").getJSONObject(temp);
        if (t == null) {
            return Backend.fail("登录已过期，请重新登录");
        }
        JSONObject acc = account(b, t.getIntValue("accountId"));
        int shopId = c.i("shopId", 0);
        if (!acc.getJSONArray("shopIds").contains(shopId)) {
            return Backend.fail("您不是该店铺的员工");
        }
        b.state.getJSONObject("tempTokens").remove(temp);
        return Backend.ok(loginData(b, acc, shopId), "登录成功");
    }

    /** LoginRM with a fresh token for acc in the shop. */
    private static JSONObject loginData(Backend b, JSONObject acc, int shopId) {
        String token = newToken();
        JSONObject s = new JSONObject(true);
        s.put("accountId", acc.getIntValue("id"));
        s.put("shopId", shopId);
        s.put("created", System.currentTimeMillis());
        b.state.getJSONObject("sessions").put(token, s);
        JSONObject shop = shop(b, shopId);
        JSONObject user = new JSONObject(true);
        user.put("name", acc.getString("realName"));
        user.put("merchantName", shop.getString("merchantName"));
        user.put("shopName", shop.getString("name"));
        user.put("code", acc.getString("code"));
        JSONObject d = new JSONObject(true);
        d.put("token", token);
        d.put("user", user);
        d.put("shops", shopItems(b, acc));
        d.put("auth", acc.getJSONArray("auth") == null ? new JSONArray() : acc.getJSONArray("auth"));
        Backend.log("account " + acc.getString("mobile") + " logged into shop " + shopId + " (" + shop.getString("name") + "): token " + token);
        return d;
    }

    private static JSONArray shopItems(Backend b, JSONObject acc) {
        JSONArray list = new JSONArray();
        for (Object id : acc.getJSONArray("shopIds")) {
            JSONObject shop = shop(b, (Integer) id);
            JSONObject item = new JSONObject(true);
            item.put("id", shop.getIntValue("id"));
            item.put("merchantName", shop.getString("merchantName"));
            item.put("shopName", shop.getString("name"));
            list.add(item);
        }
        return list;
    }

    private static JSONObject logout(Call c) {
        String token = c.p("token");
        if (token != null && c.backend.state.getJSONObject("sessions").remove(token) != null) {
            Backend.log("session " + token + " ended");
        }
        return Backend.ok(null, "已退出登录");
    }

    // ---------------------------------------------------------------- SMS, captcha, forgotten password

    private static JSONObject sendSmsCode(Call c) throws IOException {
        Backend b = c.backend;
        String mobile = c.p("mobile");
        int type = c.i("smsType", 0);
        String purpose;
        if (type == 5) {
            JSONObject acc = c.account();
            if (acc == null) {
                return Backend.answer(-1, "登录已失效，请重新登录", null);
            }
            if (mobile == null) {
                mobile = acc.getString("mobile");
            } else if (!mobile.equals(acc.getString("mobile"))) {
                return Backend.fail("手机号与当前账号不符");
            }
            purpose = "change password";
        } else if (type == 1 || type == 3) {
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return Backend.fail("请输入正确的手机号");
            }
            if (byMobile(b, mobile) == null) {
                return Backend.fail("该手机号未注册员工账号");
            }
            purpose = type == 1 ? "login" : "reset password";
        } else {
            return Backend.fail("不支持的短信类型");
        }
        JSONObject captcha = smsGate(c, mobile);
        if (captcha != null) {
            return captcha;
        }
        sendSms(b, mobile, String.valueOf(type), purpose);
        return Backend.ok(null, "验证码已发送");
    }

    private static JSONObject verifyCode(Call c) throws IOException {
        Backend b = c.backend;
        String code = c.p("code");
        if (code == null) {
            return newCaptcha(c, 0, "", "forgotten password");
        }
        JSONObject captchas = b.state.getJSONObject("captchas");
        if (!captchaMatches(captchas.getJSONObject(c.device()), code)) {
            return newCaptcha(c, 1, "图片验证码错误", "forgotten password");
        }
        captchas.remove(c.device());
        String mobile = c.p("mobile");
        if (mobile != null) {
            if (byMobile(b, mobile) == null) {
                return newCaptcha(c, 1, "该手机号未注册员工账号", "forgotten password");
            }
            // the next SMS to this number from this device needs no further captcha
            JSONObject passed = new JSONObject(true);
            passed.put("passedFor", mobile);
            passed.put("time", System.currentTimeMillis());
            captchas.put(c.device(), passed);
        }
        return Backend.ok(null, "验证通过");
    }

    private static JSONObject forgetPass(Call c) {
        Backend b = c.backend;
        String mobile = c.p("mobile");
        JSONObject acc = mobile == null ? null : byMobile(b, mobile);
        if (acc == null) {
            return Backend.fail("该手机号未注册员工账号");
        }
        String pass = c.p("userPass");
        if (!passwordOk(pass)) {
            return Backend.fail("密码长度应为6-20位");
        }
        if (!checkSms(b, mobile, "3", c.p("code"))) {
            return Backend.fail("验证码错误或已过期");
        }
        acc.put("password", pass);
        Backend.log("account " + mobile + ": password reset");
        return Backend.ok(null, "密码已重置，请用新密码登录");
    }

    /** null when an SMS to mobile may go out now; else a failure answer carrying a new captcha picture. */
    static JSONObject smsGate(Call c, String mobile) throws IOException {
        Backend b = c.backend;
        JSONObject captchas = b.state.getJSONObject("captchas");
        JSONObject cap = captchas.getJSONObject(c.device());
        if (cap != null && mobile.equals(cap.getString("passedFor"))) {
            captchas.remove(c.device());
            return null;
        }
        if (recentSms(b, mobile) < FREE_SMS) {
            return null;
        }
        String img = c.p("imgCode");
        if (img == null) {
            return newCaptcha(c, 1, "操作过于频繁，请输入图片验证码", "SMS to " + mobile);
        }
        if (!captchaMatches(cap, img)) {
            return newCaptcha(c, 1, "图片验证码错误，请重新输入", "SMS to " + mobile);
        }
        captchas.remove(c.device());
        return null;
    }

    private static boolean captchaMatches(JSONObject cap, String answer) {
        return cap != null && cap.getString("answer") != null && answer != null
                && System.currentTimeMillis() - cap.getLongValue("time") <= CODE_LIFE
                && cap.getString("answer").equalsIgnoreCase(answer.trim());
    }

    /** A new captcha for the caller's device: {status, msg, data: base64 PNG}; the answer goes to the log. */
    private static JSONObject newCaptcha(Call c, int status, String msg, String purpose) throws IOException {
        String answer = Captcha.newAnswer();
        JSONObject cap = new JSONObject(true);
        cap.put("answer", answer);
        cap.put("time", System.currentTimeMillis());
        c.backend.state.getJSONObject("captchas").put(c.device(), cap);
        c.backend.deliver("captcha", "captcha:" + c.device(), "image code, " + purpose, answer);
        return Backend.answer(status, msg, Base64.getEncoder().encodeToString(Captcha.png(answer)));
    }

    private static int recentSms(Backend b, String mobile) {
        int n = 0;
        long now = System.currentTimeMillis();
        JSONArray out = b.state.getJSONArray("outbox");
        for (int i = 0; i < out.size(); i++) {
            JSONObject m = out.getJSONObject(i);
            if (m.getString("kind").equals("SMS") && m.getString("to").equals(mobile) && now - m.getLongValue("time") <= CODE_LIFE) {
                n++;
            }
        }
        return n;
    }

    /** Makes a 6-digit code for (mobile, type), "sends" it (log) and keeps it for checkSms. */
    static void sendSms(Backend b, String mobile, String type, String purpose) {
        String code = digits(6);
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("time", System.currentTimeMillis());
        b.state.getJSONObject("smsCodes").put(mobile + "/" + type, e);
        b.deliver("SMS", mobile, purpose, code);
    }

    /** True (and the code is used up) when code is the live code last sent to (mobile, type). */
    static boolean checkSms(Backend b, String mobile, String type, String code) {
        return checkCode(b.state.getJSONObject("smsCodes"), mobile + "/" + type, code);
    }

    private static boolean checkCode(JSONObject codes, String key, String code) {
        JSONObject e = codes.getJSONObject(key);
        if (e == null || code == null || System.currentTimeMillis() - e.getLongValue("time") > CODE_LIFE
                || !e.getString("code").equals(code.trim())) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- user centre

    private static JSONObject memberInfo(JSONObject acc) {
        JSONObject d = new JSONObject(true);
        d.put("headPic", acc.getString("headPic"));
        d.put("realName", acc.getString("realName"));
        d.put("mobile", acc.getString("mobile"));
        d.put("email", acc.getString("email"));
        d.put("sex", acc.getIntValue("sex"));
        d.put("birthday", acc.getString("birthday"));
        d.put("wechatOpenId", acc.getJSONObject("wechat") != null ? "1" : "0");
        String pass = acc.getString("password");
        d.put("userPass", pass != null && !pass.isEmpty() ? "1" : "0");
        return d;
    }

    private static JSONObject modifyMemberInfo(Call c) {
        Backend b = c.backend;
        JSONObject acc = c.account();
        byte[] head = c.file("headPic");
        if (head != null) {
            if (head.length == 0) {
                return Backend.fail("图片为空");
            }
            boolean png = head.length > 3 && (head[0] & 0xff) == 0x89 && head[1] == 'P';
            String path = "/upload/head/" + acc.getIntValue("id") + "-" + Backend.nextId() + (png ? ".png" : ".jpg");
            b.files.put(path, head);
            acc.put("headPic", Backend.SERVER_URL + path);
            Backend.log("account " + acc.getString("mobile") + ": head picture " + Backend.SERVER_URL + path + " (" + head.length + " bytes)");
            JSONObject d = new JSONObject(true);
            d.put("headPic", acc.getString("headPic"));
            return Backend.ok(d, "头像修改成功");
        }
        if (c.p("userPass") != null) {
            String old = acc.getString("password");
            if (old == null || !old.equals(c.p("oldPass"))) {
                return Backend.fail("原密码错误");
            }
            if (!passwordOk(c.p("userPass"))) {
                return Backend.fail("密码长度应为6-20位");
            }
            acc.put("password", c.p("userPass"));
            return Backend.ok(null, "密码修改成功");
        }
        if (c.p("realName") != null) {
            String name = c.p("realName").trim();
            if (!name.matches("[a-zA-Z\\u4e00-\\u9fa5]{1,20}")) {
                return Backend.fail("请输入15个以内的字母或汉字");
            }
            acc.put("realName", name);
            return Backend.ok(null, "修改成功");
        }
        if (c.p("sex") != null) {
            String sex = c.p("sex");
            if (!sex.equals("1") && !sex.equals("2")) {
                return Backend.fail("性别错误");
            }
            acc.put("sex", Integer.parseInt(sex));
            return Backend.ok(null, "修改成功");
        }
        if (c.p("birthday") != null) {
            String day = c.p("birthday");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Date date;
            try {
                date = day.matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(day) : null;
            } catch (ParseException e) {
                date = null;
            }
            if (date == null || date.after(new Date())) {
                return Backend.fail("生日格式错误");
            }
            acc.put("birthday", day);
            return Backend.ok(null, "修改成功");
        }
        return Backend.fail("没有要修改的内容");
    }

    private static JSONObject emailCode(Call c) {
        String email = c.p("email");
        if (!emailOk(email)) {
            return Backend.fail("请输入正确邮箱");
        }
        String code = digits(6);
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("time", System.currentTimeMillis());
        c.backend.state.getJSONObject("emailCodes").put(email.toLowerCase(), e);
        c.backend.deliver("e-mail", email.toLowerCase(), "e-mail check", code);
        return Backend.ok(null, "验证码已发送到邮箱");
    }

    private static JSONObject validateEmail(Call c) {
        JSONObject acc = c.account();
        String email = c.p("email");
        if (email == null || acc.getString("email") == null || !acc.getString("email").equalsIgnoreCase(email)) {
            return Backend.fail("邮箱与当前绑定的邮箱不符");
        }
        if (!checkCode(c.backend.state.getJSONObject("emailCodes"), email.toLowerCase(), c.p("code"))) {
            return Backend.fail("邮箱验证码错误或已过期");
        }
        c.session().put("emailVerified", true);
        return Backend.ok(null, "验证成功");
    }

    private static JSONObject modifyMemberEmail(Call c) {
        Backend b = c.backend;
        JSONObject acc = c.account();
        String email = c.p("email");
        if (!emailOk(email)) {
            return Backend.fail("请输入正确邮箱");
        }
        if (acc.getString("email") != null && !c.session().getBooleanValue("emailVerified")) {
            return Backend.fail("请先验证原邮箱");
        }
        JSONObject other = find(b.state.getJSONArray("accounts"), "email", email);
        if (other != null && other != acc) {
            return Backend.fail("该邮箱已被其他账号绑定");
        }
        if (!checkCode(b.state.getJSONObject("emailCodes"), email.toLowerCase(), c.p("code"))) {
            return Backend.fail("邮箱验证码错误或已过期");
        }
        acc.put("email", email);
        c.session().remove("emailVerified");
        Backend.log("account " + acc.getString("mobile") + ": e-mail now " + email);
        return Backend.ok(null, "邮箱绑定成功");
    }

    /** Steps: 1 SMS to the current number, 2 check it, 3 SMS to the new number, 4 check it and switch. */
    private static JSONObject modifyMemberMobile(Call c) throws IOException {
        Backend b = c.backend;
        JSONObject acc = c.account();
        JSONObject session = c.session();
        String mobile = c.p("mobile");
        int step = c.i("step", 0);
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Backend.fail("手机号码错误");
        }
        if (step == 1 || step == 2) {
            if (!mobile.equals(acc.getString("mobile"))) {
                return Backend.fail("请输入当前绑定的手机号");
            }
            if (step == 1) {
                JSONObject captcha = smsGate(c, mobile);
                if (captcha != null) {
                    return captcha;
                }
                sendSms(b, mobile, "old", "verify current number");
                return Backend.ok(null, "验证码已发送");
            }
            if (!checkSms(b, mobile, "old", c.p("code"))) {
                return Backend.fail("验证码错误或已过期");
            }
            session.put("mobileVerified", true);
            return Backend.ok(null, "验证成功，请绑定新手机");
        }
        if (step == 3 || step == 4) {
            if (!session.getBooleanValue("mobileVerified")) {
                return Backend.fail("请先验证原手机号");
            }
            if (mobile.equals(acc.getString("mobile"))) {
                return Backend.fail("新手机号不能与原手机号相同");
            }
            if (byMobile(b, mobile) != null) {
                return Backend.fail("该手机号已被其他账号使用");
            }
            if (step == 3) {
                JSONObject captcha = smsGate(c, mobile);
                if (captcha != null) {
                    return captcha;
                }
                sendSms(b, mobile, "new", "bind new number");
                return Backend.ok(null, "验证码已发送");
            }
            if (!checkSms(b, mobile, "new", c.p("code"))) {
                return Backend.fail("验证码错误或已过期");
            }
            Backend.log("account " + acc.getString("mobile") + ": mobile now " + mobile);
            acc.put("mobile", mobile);
            session.remove("mobileVerified");
            return Backend.ok(null, "手机号已更换");
        }
        return Backend.fail("步骤错误");
    }

    private static JSONObject passBySms(Call c) {
        JSONObject acc = c.account();
        if (!passwordOk(c.p("userPass"))) {
            return Backend.fail("密码长度应为6-20位");
        }
        if (!checkSms(c.backend, acc.getString("mobile"), "5", c.p("code"))) {
            return Backend.fail("验证码错误或已过期");
        }
        acc.put("password", c.p("userPass"));
        Backend.log("account " + acc.getString("mobile") + ": password set by SMS code");
        return Backend.ok(null, "密码设置成功");
    }

    private static JSONObject bindWechat(Call c) {
        JSONObject acc = c.account();
        String openid = c.p("wechatOpenId");
        String unionid = c.p("unionid");
        if (openid == null || unionid == null) {
            return Backend.fail("获取微信信息失败");
        }
        if (acc.getJSONObject("wechat") != null) {
            return Backend.fail("已绑定微信，请先解除绑定");
        }
        JSONObject other = byUnionid(c.backend, unionid);
        if (other != null) {
            return Backend.fail("该微信已绑定其他员工账号");
        }
        JSONObject w = new JSONObject(true);
        w.put("openid", openid);
        w.put("unionid", unionid);
        acc.put("wechat", w);
        Backend.log("account " + acc.getString("mobile") + ": WeChat bound, unionid " + unionid);
        return Backend.ok(null, "绑定成功");
    }

    private static JSONObject unbindWechat(Call c) {
        JSONObject acc = c.account();
        if (acc.getJSONObject("wechat") == null) {
            return Backend.fail("未绑定微信");
        }
        acc.put("wechat", null);
        Backend.log("account " + acc.getString("mobile") + ": WeChat unbound");
        return Backend.ok(null, "解绑成功");
    }

    // ---------------------------------------------------------------- small helpers

    private static boolean passwordOk(String pass) {
        return pass != null && pass.trim().length() >= 6 && pass.trim().length() <= 20;
    }

    private static boolean emailOk(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
