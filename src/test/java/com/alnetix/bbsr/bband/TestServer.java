package com.alnetix.bbsr.bband;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.net.URLClient;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** A fresh stand-in server for each test; the app reaches it through the JVM's proxy settings. */
public class TestServer extends ExternalResource {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // The proxy port is read back from the started server, not fixed.
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        // Undoes a hold() that a failing test left in place, so later tests send their requests at
        // once.
        RxJavaHooks.reset();
        server.stop();
    }

    /**
     * Tasks taken by the holding scheduler, run in order by release().
     */
    private static final List<Runnable> held = new ArrayList<>();

    /** Keeps the app's requests from being sent until release(), so an answer can come after a screen is left. */
    public static void hold() {
        // Only work scheduled on Schedulers.newThread() is held. Its executor just records each
        // task.
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.from(held::add));
    }

    /** Sends the held requests; their answers wait on the main looper. Later requests are sent at once again. */
    public static void release() {
        // The hook is cleared first, so requests made while the held tasks run go out at once
        // instead of joining the list being iterated.
        RxJavaHooks.setOnNewThreadScheduler(null);
        // Runs on the calling thread.
        for (Runnable r : held) r.run();
        held.clear();
    }

    /** Logs the seeded user in as LoginActivity stores it. */
    public void login() throws Exception {
        JSONObject input = new JSONObject();
        input.put("PhoneNumber", PHONE);
        input.put("PassWord", PASSWORD);
        // Goes through the app's own client. The answer's "NikeName" field is stored under
        // "NickName".
        JSONObject answer = URLClient.getInstance().postData("TrentService.LogIn", input);
        RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE).edit()
                .putBoolean("is_Login", true)
                .putString("UserId", answer.getString("UserId"))
                .putString("SecurityKey", answer.getString("SecurityKey"))
                .putString("NickName", answer.getString("NikeName"))
                .commit();
    }

    /** Runs the main looper until the condition holds (the app answers on a background thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds, checking again every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle first, so answers posted to the main looper are applied before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
