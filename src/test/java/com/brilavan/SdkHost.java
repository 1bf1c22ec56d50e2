package com.brilavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.brilavan.backend.Backend;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.kinetic.api.CoreManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Plays the host app: starts the backend replacement and the SDK through CoreManager, as the app's
 * Application.onCreate and its activity do.
 */
public final class SdkHost {
    public static Activity activity;

    public static Backend start() throws Exception {
        // an SDK that an earlier test (another sandbox) started would keep uploading on its timer: its activity ends
        Object previous = System.getProperties().get(STOPPER);
        // System properties are shared by all sandboxes, unlike static fields, so a stopper left
        // by an earlier test is still seen here.
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the SDK starts, so it reads this id rather than an empty one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Same order as the host app: attach, Application.onCreate, then the activity's create and
        // resume.
        CoreManager.getInstance().applicationAttachBaseContext(app, app);
        CoreManager.getInstance().applicationOnCreate(app);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        CoreManager.getInstance().activityOnCreate(activity);
        CoreManager.getInstance().activityOnResume(activity);
        // Captured in a local, so the stopper ends this activity even after a later start replaces
        // the field.
        Activity started = activity;
        System.getProperties().put(STOPPER, (Runnable) () -> CoreManager.getInstance().activityOnDestroy(started));
        return backend;
    }

    private static final String STOPPER = "brilavan.sdkhost.stop";

    /** the game tracks an event through the statistics service: name, then key, value, key, value ... */
    public static void event(String name, String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        ManagerService.TjManagerServiceImp.event(RuntimeEnvironment.getApplication(), name, map);
    }

    /** waits (running the main looper) until the condition holds */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 400 tries 50 ms apart: about 20 s before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
