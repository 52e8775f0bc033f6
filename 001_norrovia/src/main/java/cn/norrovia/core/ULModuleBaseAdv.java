/*
 * Routes each ad request to one ad module through chained events. openAdv records the request and
 * dispatches eventPrepareShowAdv; each module then adds a once listener, at its ad priority, for
 * every ad type it has not disabled. openAdv then dispatches the type's show event. The
 * highest-priority listener stops propagation and receives the request through its showXxxAdv. A
 * module that cannot serve calls showNextAdv, which re-dispatches the same show event so the next
 * remaining listener runs; when none remains, failed goes to the game. The show, close and native
 * helpers turn module states into /c/... result messages.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of the ad modules. Before each ad request (eventPrepareShowAdv) every module registers,
 * once and by its priority, on the show event of each ad type it serves; the first one reached
 * takes the request, and a module that fails hands it on with showNextAdv.
 */
public abstract class ULModuleBaseAdv extends ULModuleBase {

    /**
     * Each constant's name minus its "type" prefix, lower-cased, is the ad type's key in the
     * config and in results.
     */
    public enum advType {
        typeSplash,
        typeInterstitial,
        typeBanner,
        typeVideo,
        typeEmbedded,
        typeIcon,
        typeGift,
        typeUrl
    }

    /**
     * Filled through setDisableAdvPriority; types in it are skipped when once listeners are
     * registered.
     */
    private final HashSet<advType> disableAdvTypes = new HashSet<>();
    /**
     * One callback per type, built once, so the same object is passed to once on every prepare.
     */
    private final HashMap<advType, ULEvent.EventCallBack> showCallBackMap = new HashMap<>();

    public ULModuleBaseAdv() {
        // Runs inside this constructor, before the subclass's field initializers and constructor
        // body. disableAdvTypes is already initialized, so setDisableAdvPriority can be called
        // here.
        onConstructorAdv();
        for (final advType type : advType.values()) {
            showCallBackMap.put(type, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    // Stops the dispatch after this module, so lower-priority modules keep their
                    // once listeners for showNextAdv to reach.
                    event.stopImmediatePropagation();
                    showAdvByType(type, (JsonValue) event.data);
                }
            });
        }
        // The priority for this listener is computed once, at construction.
        ULEventDispatcher.getInstance().addEventListener("eventPrepareShowAdv", ulPriority.getAdvPriority(), new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                for (advType type : advType.values()) {
                    if (!disableAdvTypes.contains(type)) {
                        // ULEventDispatcher replaces an entry that has the same callback, so
                        // repeated prepares keep one entry per module and type. Entries for types
                        // that were not requested stay until the next prepare replaces them.
                        ULEventDispatcher.getInstance().once(getShowEventName(getAdvTypeKey(type)), ulPriority.getAdvPriority(), showCallBackMap.get(type));
                    }
                }
            }
        });
    }

    /**
     * Maps each advType to the matching abstract show method; the data is the request object the
     * show event was dispatched with.
     */
    private void showAdvByType(advType type, JsonValue data) {
        switch (type) {
            case typeSplash: showSplashAdv(data); break;
            case typeInterstitial: showInterstitialAdv(data); break;
            case typeBanner: showBannerAdv(data); break;
            case typeVideo: showVideoAdv(data); break;
            case typeEmbedded: showEmbeddedAdv(data); break;
            case typeIcon: showIconAdv(data); break;
            case typeGift: showGiftAdv(data); break;
            case typeUrl: showUrlAdv(data); break;
        }
    }

    @Override
    public void initModule() {
        // initModuleAdv runs before onInitModule.
        initModuleAdv();
        super.initModule();
    }

    /**
     * The ad types given here are never taken by this module.
     */
    protected void setDisableAdvPriority(advType... types) {
        disableAdvTypes.addAll(Arrays.asList(types));
    }

    /**
     * "typeInterstitial" -> "interstitial", the type's key in the config and in results; null for
     * null (a module's type of an advId the config doesn't know, e.g. in a native close).
     */
    public static String getAdvTypeKey(advType type) {
        return type == null ? null : type.name().substring(4).toLowerCase();
    }

    /**
     * The interstitial event keeps its historical spelling, which its dispatchers use.
     */
    static String getShowEventName(String advTypeKey) {
        if ("interstitial".equals(advTypeKey)) return "eventShowIntersititialAdv";
        // String.valueOf turns a null key into "null", giving "eventShowNullAdv". None of the
        // listeners registered here use that name, so an advId the config lacks normally ends in
        // failed. "video" gives "eventShowVideoAdv".
        String key = String.valueOf(advTypeKey);
        return "eventShow" + key.substring(0, 1).toUpperCase() + key.substring(1) + "Adv";
    }

    /**
     * The game's /c/openAdv: every module registers for the type, then the first one takes it.
     */
    static void openAdv(JsonObject request) {
        // Recorded before any dispatch, so a show or failed reported during the dispatch finds the
        // key to remove.
        ULRequestManager.addRequestTask("/c/openAdv", request);
        String advTypeKey = getBaseAdvInfoTypeById(ULTool.GetJsonVal(request, "advId", ""));
        // The key passed here is not read by the prepare listener, which registers for every type
        // it has not disabled.
        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowAdv", advTypeKey);
        if (!ULEventDispatcher.getInstance().dispatchEventWith(getShowEventName(advTypeKey), request)) {
            // Reported under the name "NorroViaManager"; a splash key also finishes
            // ULSplashActivity.
            ULCallBackManager.getInstance().callBackEntry("NorroViaManager", advTypeKey, ULCallBackManager.CallBackType.failed, request);
        }
    }

    public static JsonObject getBaseAdvInfoObjById(String advId) {
        // Looks up the advId's entry inside s_sdk_common_base_adv_info, with null as the default
        // at both levels.
        JsonObject advInfo = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);
        return ULTool.GetJsonValObject(advInfo, advId, null);
    }

    public static String getBaseAdvInfoGroupIdById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfoObjById(advId), "groupId", "");
    }

    public static String getBaseAdvInfoTypeById(String advId) {
        // The default is null rather than a string, which is why callers compare with
        // "splash".equals(...).
        return ULTool.GetJsonVal(getBaseAdvInfoObjById(advId), "type", null);
    }

    /**
     * Hands the request to the next module for the type unless isStopDispatch is set; failed when
     * no module takes it.
     */
    protected void showNextAdv(advType type, JsonObject json, boolean isStopDispatch) {
        // For a video that module A cannot show, A calls this with false. A's once listener was
        // removed before its call, so the dispatch reaches the next module B. If no listener
        // remains, dispatch returns false and failed is sent under A's name. With isStopDispatch
        // true nothing is sent, and the module must report itself.
        if (!isStopDispatch && !ULEventDispatcher.getInstance().dispatchEventWith(getShowEventName(getAdvTypeKey(type)), json)) {
            showFailed(type, json);
        }
    }

    private void callBack(advType type, ULCallBackManager.CallBackType state, JsonObject json) {
        // getSimpleName is the concrete module class, shown in ULCallBackManager's log line.
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeKey(type), state, json);
    }

    protected void showReady(advType type, JsonObject json) {
        callBack(type, ULCallBackManager.CallBackType.ready, json);
    }

    protected void showAdv(advType type, JsonObject json) {
        // The show result is sent and the pending request cleared before the module's
        // onShowSuccess hook runs.
        callBack(type, ULCallBackManager.CallBackType.show, json);
        onShowSuccess(type);
    }

    protected void showClicked(advType type, JsonObject json) {
        callBack(type, ULCallBackManager.CallBackType.clicked, json);
    }

    protected void showClose(advType type, JsonObject json) {
        // Close leaves the pending request in place; only show and failed clear it.
        callBack(type, ULCallBackManager.CallBackType.close, json);
        onShowCancel(type);
    }

    protected void showFailed(advType type, JsonObject json) {
        // Clears the pending request, and finishes the splash for a splash key, before
        // onShowFailed runs.
        callBack(type, ULCallBackManager.CallBackType.failed, json);
        onShowFailed(type);
    }

    private static void sendResult(String cmd, int code, String msg, JsonValue request, JsonObject payload) {
        JsonObject result = new JsonObject();
        // A non-object request is ignored, and a null request gives a message with only payload,
        // code and msg.
        if (request != null && request.isObject()) {
            result.merge(request.asObject());
        }
        if (payload != null) {
            // Merge order: request fields first, then payload, then code and msg. Payload keys
            // override the request's, and code and msg override both.
            result.merge(payload);
        }
        result.set("code", code);
        result.set("msg", msg);
        NorroViaManager.JsonRpcCall(cmd, result);
    }

    protected void showCloseResultSuccess(JsonValue json) {
        sendResult("/c/closeAdvResult", 1, "close success", json, null);
    }

    protected void showCloseResultFailed(JsonValue json) {
        sendResult("/c/closeAdvResult", 0, "no adv to close", json, null);
    }

    protected void showNativeAdvResultSuccess(JsonObject payload, JsonObject advInfo) {
        // Sent on /c/openAdvResult like ULCallBackManager's results, but without a "state" field.
        sendResult("/c/openAdvResult", 1, "native adv loaded", advInfo, payload);
    }

    protected void showNativeAdvResultFailed(JsonObject payload, JsonObject advInfo) {
        sendResult("/c/openAdvResult", 0, "native adv failed", advInfo, payload);
    }

    protected void showNativeClickResultSuccess(JsonValue json) {
        sendResult("/c/clickNativeAdvResult", 1, "click success", json, null);
    }

    protected void showNativeClickResultFailed(JsonValue json) {
        sendResult("/c/clickNativeAdvResult", 0, "no native adv in use", json, null);
    }

    protected void showNativeCloseResultSuccess(JsonValue json) {
        sendResult("/c/closeNativeAdvResult", 1, "close success", json, null);
    }

    public abstract void onConstructorAdv();

    public abstract void initModuleAdv();

    public abstract void showSplashAdv(JsonValue json);

    public abstract void showInterstitialAdv(JsonValue json);

    public abstract void showBannerAdv(JsonValue json);

    public abstract void showVideoAdv(JsonValue json);

    public abstract void showEmbeddedAdv(JsonValue json);

    public abstract void showIconAdv(JsonValue json);

    public abstract void showGiftAdv(JsonValue json);

    public abstract void showUrlAdv(JsonValue json);

    public abstract void closeAdv(JsonValue json);

    /**
     * The three hooks below run after the matching result has been sent to the game.
     */
    public abstract void onShowSuccess(advType type);

    public abstract void onShowFailed(advType type);

    public abstract void onShowCancel(advType type);
}
