package com.obvozo.anan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvozo.anan.server.Backend;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Base of the screen tests: the backend stand-in runs behind the proxy settings around each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class TestSupport {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    /** First lets the requests still on their way be answered and delivered to this test's screens, not the next test's. */
    @After
    public void stopBackend() {
        long[] quietSince = {System.currentTimeMillis()};
        waitUntil(() -> {
            if (backend.openConnections() > 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] >= 100;
        }, "the requests under way to be answered");
        idle();
        backend.stop();
        // the screens left open here get no events of the next test (the sandbox keeps static state)
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition, String what) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates the user in the backend if absent and stores userInfo as LoginFragment does; returns the userId. */
    protected int signIn(String phone, String password) {
        JSONObject user = backend.userByName(phone);
        try {
            if (user == null) {
                user = new JSONObject().put("UserId", backend.nextId("User")).put("UserName", phone)
                        .put("Password", password).put("RealName", "").put("NickName", "")
                        .put("Province", "广东省").put("City", "广州市").put("Address", "天河区")
                        .put("UserType", 1).put("HeadImg", "").put("Background", "");
                backend.users.add(user);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putInt("userId", user.optInt("UserId")).putString("phone", phone).putString("username", phone)
                .putString("province", user.optString("Province")).putString("city", user.optString("City"))
                .putString("area", user.optString("Address")).commit();
        return user.optInt("UserId");
    }

    /** A request to the backend as the app sends it (through the proxy settings); the whole reply. */
    protected static JSONObject call(String method, String pathAndQuery, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:88/api/" + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static JSONObject get(String pathAndQuery) {
        return call("GET", pathAndQuery, null);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String shownToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Builds the activity from the intent and takes it through setup (create, start, resume, visible). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen while the backend can't be reached (the proxy pointed at a closed port) and lets its loads fail. */
    protected static <T extends Activity> T openOffline(Class<T> screen, Intent intent) throws IOException {
        String port = System.getProperty("http.proxyPort");
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            T opened = open(screen, intent);
            settle();
            return opened;
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The intent of the activity the given one started last, taken off the list (null if none). */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity has started the given screen, and returns that intent (taken off the list). */
    protected static Intent waitForStarted(Activity from, Class<?> screen) {
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        }, screen.getSimpleName() + " to be started");
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets requests already sent come back (for those the screen shows no sign of): idles the main looper for 400 ms. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the latest toast shows exactly this text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(shownToast()), "toast " + text);
    }

    /** Sets the text of the EditText with this id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Clicks the list item at the position (its id taken as the position). */
    protected static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A JSONObject of the keys and values given in turn. */
    protected static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
