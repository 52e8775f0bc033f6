/*
 * Bridges the game and the SDK's modules. init stores the activity and listener in static fields
 * and waits for ULCop's online parameters. Then, on the main thread, it creates each module named
 * in the config and registers the /c/openAdv, /c/pay and /c/exitGame handlers. Game requests
 * arrive as JSON and are re-dispatched on ULEventDispatcher under their cmd name, and every reply
 * goes out through JsonRpcCall. Messages sent before init, while jsonRpcListener is still null,
 * are logged and go nowhere.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's entry: init starts the SDK, onJsonRpcCall takes the game's requests and JsonRpcCall
 * sends results and messages back to the game's listener.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    /**
     * The game's side of the JSON-RPC: every message the SDK sends to the game.
     */
    public interface JsonRpcListener {
        void onJsonRpcCall(String cmd, JsonObject data);
    }

    /**
     * Set by init and read by ULSplashActivity's startup path and by any module that needs the
     * game's Activity; null until init runs.
     */
    private static Activity gameActivity;
    private static JsonRpcListener jsonRpcListener;
    /**
     * Filled in config order by initModules; ULSplashActivity walks it to forward its lifecycle.
     */
    private static final List<ULModuleBase> moduleList = new ArrayList<>();

    /**
     * Loads the online parameters, then on the main thread creates and inits the configured
     * modules and starts the splash when the config has a splash advId.
     */
    public static void init(Activity activity, JsonRpcListener listener) {
        gameActivity = activity;
        jsonRpcListener = listener;
        ULCop.loadCop(new Runnable() {
            @Override
            public void run() {
                // loadCop may call back on a network thread, so module creation and startActivity
                // are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initModules();
                    }
                });
            }
        });
    }

    private static void initModules() {
        // These two run before addListener and before any configured module is constructed.
        ULModuleBaseSdk.init();
        ULAccountTask.init();
        // The handlers use priority -1, so any listener a module adds at priority 0 or above on
        // the same name runs first.
        addListener();
        JsonValue names = ULConfig.getConfigJsonObject().get("s_sdk_common_module_list");
        if (names != null && names.isArray()) {
            for (JsonValue name : names.asArray()) {
                try {
                    // Each name must be a fully qualified class with a public no-argument
                    // constructor. A missing class, a failed cast or a throwing constructor is
                    // logged and the loop moves on. A module whose initModule throws has already
                    // been added to moduleList.
                    ULModuleBase module = (ULModuleBase) Class.forName(name.asString()).newInstance();
                    moduleList.add(module);
                    module.initModule();
                } catch (Exception e) {
                    ULLog.e(TAG, "module " + name + " can't be created: " + e);
                }
            }
        }
        // The splash starts only after every module has been created, so ULSplashActivity's
        // forwarding sees the full list.
        if (getSplashAdvId() != null) {
            gameActivity.startActivity(new Intent(gameActivity, ULSplashActivity.class));
        }
    }

    /**
     * The first advId of type splash in s_sdk_common_base_adv_info, or null.
     */
    static String getSplashAdvId() {
        // Walks advIds in the JSON object's order. For
        // {"a1":{"type":"banner"},"s1":{"type":"splash"}} the loop skips a1 and returns "s1".
        JsonObject advInfo = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);
        if (advInfo != null) {
            for (String advId : advInfo.names()) {
                if ("splash".equals(ULModuleBaseAdv.getBaseAdvInfoTypeById(advId))) return advId;
            }
        }
        return null;
    }

    static List<ULModuleBase> getModuleList() {
        return moduleList;
    }

    private static void addListener() {
        // event.data is the JsonValue that onJsonRpcCall dispatched; asObject throws if the game
        // sent a non-object data.
        ULEventDispatcher.getInstance().addEventListener("/c/openAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULModuleBaseAdv.openAdv(((JsonValue) event.data).asObject());
            }
        });
        ULEventDispatcher.getInstance().addEventListener("/c/pay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The prepare event always fires before the open event, and neither dispatch
                // result is checked.
                ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareOpenPay", event.data);
                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenPay", event.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("/c/exitGame", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareExitGame", event.data);
                // dispatchEventWith returns false when no listener ran, so the without-third event
                // is the fallback when nothing handled eventExitGame.
                if (!ULEventDispatcher.getInstance().dispatchEventWith("eventExitGame", event.data)) {
                    ULEventDispatcher.getInstance().dispatchEventWith("eventExitGameWithoutThird", event.data);
                }
            }
        });
    }

    /**
     * A request from the game: {"cmd": "...", "data": {...}}, dispatched as the event cmd.
     */
    public static void onJsonRpcCall(String json) {
        // Malformed JSON makes readFrom throw, and a missing "cmd" makes get return null, so
        // asString throws.
        JsonObject call = JsonObject.readFrom(json);
        JsonValue data = call.get("data");
        // A request without "data" is dispatched with an empty object, so handlers that call
        // asObject still work; {"cmd":"/c/pay"} dispatches "/c/pay" with {}.
        ULEventDispatcher.getInstance().dispatchEventWith(call.get("cmd").asString(), data == null ? new JsonObject() : data);
    }

    /**
     * Every outgoing message is logged even when no listener is set.
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        ULLog.i(TAG, "JsonRpcCall " + cmd + " " + data);
        if (jsonRpcListener != null) {
            jsonRpcListener.onJsonRpcCall(cmd, data);
        }
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }
}
