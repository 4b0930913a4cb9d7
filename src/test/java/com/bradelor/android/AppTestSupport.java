package com.bradelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Steps shared by the tests and the launcher: the backend stand-in on this machine, waiting for
 * answers on the main looper, and the program's start from the manifest's launcher.
 */
public final class AppTestSupport {
    /** The port of R.string.coinjinja_base_url. */
    public static final int PORT = 18765;

    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        BackendServer.start(PORT);
    }

    /** Asks the backend stand-in directly: a POST when there is a body, else a GET, as the device or the signed-in user. */
    public static JSONObject backend(String path, String body, String deviceId, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
            if (deviceId != null) connection.setRequestProperty("device-id", deviceId);
            if (token != null) connection.setRequestProperty("Authorization", "JWT " + token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The native module JavaScript knows by this name, as the bridge finds it. */
    @SuppressWarnings("unchecked")
    public static <T extends NativeModule> T module(String jsName) {
        return (T) ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext().getNativeModule(jsName);
    }

    /** Calls a method of the module JavaScript knows by this name, as the bridge does. */
    public static void callModule(String jsName, String method, Object... args) throws Exception {
        NativeModule target = module(jsName);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.invoke(target, args);
                return;
            }
        }
        throw new AssertionError(jsName + "." + method);
    }

    /** Idles the main looper until the condition holds (answers arrive from other threads), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** Builds the activity that was started last, as Android would start it. */
    public static Activity startNext() throws Exception {
        ActivityController<? extends Activity> next = startNextController();
        return next == null ? null : next.get();
    }

    /** startNext, keeping the controller to move the activity through its later states. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> startNextController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null)) {
            return null;
        }
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(target, next[0]).setup();
    }

    /** The launcher's path: the splash screen fetches the start data, then opens the main screen. */
    public static RootActivity launch() throws Exception {
        return (RootActivity) launchController().get();
    }

    public static ActivityController<? extends Activity> launchController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        return startNextController();
    }
}
