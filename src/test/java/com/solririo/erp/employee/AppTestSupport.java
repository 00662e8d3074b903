/*
 * Base of the app's Robolectric tests: before each class it starts the backend in a child JVM, or
 * reuses one already listening, and copies every line the backend prints into a shared log.
 * waitFor is the central loop that moves the paused main looper along with real time until a
 * condition yields a value; sentCode and lastCall search the log newest line first, inside
 * waitFor, so they can wait for a line still to come. next, launch and the view helpers create
 * activities and act on their views, and wechatAnswer delivers a WeChat SDK reply to the app.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solririo.erp.employee.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement of stubs/, which each test class starts afresh
 * in a process of its own on 127.0.0.1:443 (the hosts file of stubs/ points the app's server names there), so
 * that its seed state is new. When a backend is already listening there, the tests use that one. (A hosts file
 * that maps the names to another loopback address, given as -Dhosts.file=..., moves it there.)
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Resolved through the system's host lookup, so the hosts file decides which address both the
     * listening check and the backend use.
     */
    private static final String SERVER = "m.erp-server.example";
    /**
     * Stays null when an already running backend is used, so stopBackend leaves that one alone.
     */
    private static Process backend;
    /** What the backend printed: the SMS and e-mail codes and captcha answers it "sends" among it. */
    private static final List<String> backendLog = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        if (listening()) return; // one started by the README's command
        backendLog.clear();
        // The child runs on the same java binary and class path as the tests, and is given the
        // address that the server name resolves to.
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dbackend.host=" + InetAddress.getByName(SERVER).getHostAddress(),
                "-cp", System.getProperty("java.class.path"), "backend.Backend")
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(backend.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) backendLog.add(line);
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so it never keeps the test JVM alive after the backend has gone.
        reader.setDaemon(true);
        reader.start();
        // Polls every 50 ms for at most 30 s; it returns after that even when nothing is listening
        // yet.
        long end = System.currentTimeMillis() + 30000;
        while (!listening() && System.currentTimeMillis() < end) Thread.sleep(50);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        if (backend != null) {
            backend.destroy();
            // Waiting for the exit lets the next class's listening check find the port free, so
            // that class starts its own fresh backend.
            backend.waitFor();
            backend = null;
        }
    }

    private static boolean listening() {
        // A completed TCP connect counts as listening; an unresolved name or a refused connection
        // both end in false.
        try (Socket ignored = new Socket(SERVER, 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last code the backend printed as sent to {@code to} (a phone, an e-mail address, "captcha:"+device). */
    protected static String sentCode(String to) throws Exception {
        // Quoting makes dots and plus signs in the recipient literal; the code is the last run of
        // non-spaces, e.g. a line ending " to x (y): z" yields "z".
        Pattern p = Pattern.compile(" to " + Pattern.quote(to) + " \\(.*\\): (\\S+)$");
        return waitFor(() -> {
            // Newest line first, so after a resend the latest code wins.
            for (int i = backendLog.size() - 1; i >= 0; i--) {
                Matcher m = p.matcher(backendLog.get(i));
                if (m.find()) return m.group(1);
            }
            return null;
        });
    }

    /**
     * Runs the main looper, its clock going on with real time, and lets background requests finish, until the
     * condition holds.
     */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 20 ms and runs what is due; with the 20 ms sleep
            // below, background threads also get real time, so both clocks advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            // null and Boolean.FALSE mean "keep waiting"; any other value is returned, so a
            // condition can both wait for and fetch an object.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        // Gives the last 20 backend lines (fewer if the log is shorter); fail throws, so the
        // return below is never reached.
        fail("condition not met in time; the backend's last lines:\n"
                + String.join("\n", backendLog.subList(Math.max(0, backendLog.size() - 20), backendLog.size())));
        return null;
    }

    /** Lets posted delays (splash waits, countdowns) run. */
    protected static void advance(long millis) {
        // Moves the looper clock without any real waiting, unlike waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the activity starts another one, then creates that one as Android would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> expected) throws Exception {
        // Takes the intent off Robolectric's record of started activities, so each started
        // activity is consumed once.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName()))
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        // setup() runs the whole start-up to a resumed, visible activity, built with the intent
        // the app sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The parameters of the app's last call to {@code path} (e.g. "order/saveOrder.do"), as the backend logged them. */
    protected static String lastCall(String path) throws Exception {
        // Log lines carry "] -> ", the path and a space before the parameters; the rest of the
        // newest matching line is returned.
        String mark = "] -> " + path + " ";
        return waitFor(() -> {
            for (int i = backendLog.size() - 1; i >= 0; i--) {
                int at = backendLog.get(i).indexOf(mark);
                if (at >= 0) return backendLog.get(i).substring(at + mark.length());
            }
            return null;
        });
    }

    /**
     * What the WeChat app hands back after the user agreed: an auth code, sent with the WeChat SDK's own classes
     * as WeChat sends it; returns the intent that reaches WXEntryActivity.
     */
    protected static Intent wechatAnswer(String authCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        // The response is written into the bundle in the SDK's own format, as the WeChat app would
        // put it.
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = extras;
        // MMessageActV2 addresses the intent to this app's package; Robolectric records it instead
        // of launching it.
        assertTrue(MMessageActV2.send(app, args));
        Intent delivered = shadowOf(app).getNextStartedActivity();
        // The reply must reach WXEntryActivity; the caller builds that activity from the returned
        // intent.
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        return delivered;
    }
}
