package com.bradelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
