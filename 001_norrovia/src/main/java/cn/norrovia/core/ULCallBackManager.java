/*
 * Turns an ad module's states into /c/openAdvResult messages. Each message copies the request's
 * fields and adds code, msg and state.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

/**
 * Sends the states of an ad request to the game as /c/openAdvResult.
 */
public class ULCallBackManager {
    private static final String TAG = "ULCallBackManager";
    private static ULCallBackManager instance;

    public enum CallBackType {
        ready,
        show,
        clicked,
        close,
        failed
    }

    /**
     * Lazily created on first call; synchronized so two threads cannot create two instances.
     */
    public static synchronized ULCallBackManager getInstance() {
        if (instance == null) {
            instance = new ULCallBackManager();
        }
        return instance;
    }

    /**
     * show and failed end the pending request; a failed splash also removes the splash activity.
     */
    public void callBackEntry(String module, String advTypeKey, CallBackType type, JsonObject request) {
        ULLog.i(TAG, module + " " + advTypeKey + " " + type.name());
        if (type == CallBackType.show || type == CallBackType.failed) {
            // Removal uses the same "/c/openAdv" plus advId key that openAdv added, so ready,
            // clicked and close leave the request open.
            ULRequestManager.removeRequestTask("/c/openAdv", request);
        }
        // failed maps to code 0; ready, show, clicked and close all map to 1.
        int code = type == CallBackType.failed ? 0 : 1;
        sendResult(code, type.name(), type, request);
        if (type == CallBackType.failed && "splash".equals(advTypeKey)) {
            // Runs after the failed result has been sent, so the game receives the result before
            // the splash finishes.
            ULSplashActivity.removeULSplash();
        }
    }

    /**
     * Unlike callBackEntry, the caller picks code and msg, and the pending request is left
     * untouched.
     */
    public void clickCallBack(int code, String msg, JsonObject advInfo) {
        sendResult(code, msg, CallBackType.clicked, advInfo);
    }

    private void sendResult(int code, String msg, CallBackType type, JsonObject request) {
        // A null request still yields a message carrying only code, msg and state.
        JsonObject result = request == null ? new JsonObject() : new JsonObject(request);
        result.set("code", code);
        result.set("msg", msg);
        result.set("state", type.name());
        NorroViaManager.JsonRpcCall("/c/openAdvResult", result);
    }
}
