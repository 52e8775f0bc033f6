/*
 * Shared Robolectric harness for the integration tests. start resets the framework's static state
 * and starts a local backend serving the given COP JSON. It then points the config's server URL at
 * that backend, creates a game activity, initialises the SDK and waits for the module list to
 * fill. Tests drive the SDK through call and launchSplash, let looper time and real time pass
 * together with pass, and poll with waitUntil, waitFor and waitForReport. messages collects what
 * the game receives, and stopBackend shuts the server down after each test.
 */
package cn.norrovia.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.backend.BackendServer;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULOppoAdv;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the SDK as a game does, against the backend replacement, and records what the game
 * receives. Robolectric keeps static fields between tests, so each start resets the framework's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NorroViaTestBase {
    protected BackendServer backend;
    protected Activity game;
    /** Every message the game received, as "cmd json". */
    protected final List<String> messages = new CopyOnWriteArrayList<>();

    protected void start(String copJson) throws Exception {
        setStatic(ULEventDispatcher.class, "instance", null);
        setStatic(ULCountManager.class, "instance", null);
        setStatic(ULConfig.class, "configObj", null);
        setStatic(ULCop.class, "copObj", new JsonObject());
        setStatic(ULModuleBaseSdk.class, "basePayInfoObj", null);
        // The module list and the request set are static collections, so they are emptied in place
        // rather than replaced.
        NorroViaManager.getModuleList().clear();
        Field requestSet = ULRequestManager.class.getDeclaredField("requestSet");
        requestSet.setAccessible(true);
        ((Collection<?>) requestSet.get(null)).clear();
        ULSplashActivity.splashActivity = null;
        ULOppoAdv.oppoAdvInitFlag = false;
        ULOppoAdv.showInterstitialAdvLastTick = 0;
        backend = new BackendServer();
        backend.setCopJson(copJson);
        backend.start();
        // Set after the backend starts, so its URL is known, and before init, so every report goes
        // to it.
        ULConfig.getConfigJsonObject().set("s_sdk_common_server_url", backend.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(game, new NorroViaManager.JsonRpcListener() {
            @Override
            public void onJsonRpcCall(String cmd, JsonObject data) {
                messages.add(cmd + " " + data);
            }
        });
        // The module list may fill after init returns. Polling for a non-empty list makes start
        // return only once modules exist.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !NorroViaManager.getModuleList().isEmpty();
            }
        });
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The splash activity that init started, created and resumed. */
    protected ActivityController<ULSplashActivity> launchSplash() {
        // Takes from the game's shadow the intent that init used to start the splash. That intent
        // is consumed here, so call this once after start.
        return Robolectric.buildActivity(ULSplashActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The game's request, then the main looper run until idle. */
    protected void call(String cmd, String data) {
        // data must already be JSON text. It is inserted unquoted, so a string payload needs its
        // own quotes.
        NorroViaManager.onJsonRpcCall("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper's clock and for the background threads alike. */
    protected void pass(long ms) throws InterruptedException {
        // Advances in 20 ms steps so looper tasks and background threads move forward together.
        // For example, pass(100) runs five steps of about 20 ms each, then idles the looper.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
    }

    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // Makes up to 500 checks, 20 ms apart: about 10 s on both clocks before failing with every
        // message received so far.
        for (int i = 0; i < 500; i++) {
            if (condition.call()) return;
            pass(20);
        }
        fail("timed out; the game received " + messages);
    }

    /** Waits for a message holding every part, and gives it. */
    protected String waitFor(final String... parts) throws Exception {
        final String[] found = new String[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (String message : messages) {
                    boolean all = true;
                    // A message counts only if it contains every part. When several messages
                    // match, the last one in the list is returned.
                    for (String part : parts) all &= message.contains(part);
                    if (all) found[0] = message;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for a report to the backend holding every part. */
    protected void waitForReport(final String... parts) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (String report : backend.reports()) {
                    boolean all = true;
                    // Each part must appear as a whole quoted JSON string. So "3" matches a field
                    // "3" but not "13", and an empty part matches an empty string field.
                    for (String part : parts) all &= report.contains("\"" + part + "\"");
                    if (all) return true;
                }
                return false;
            }
        });
    }
}
