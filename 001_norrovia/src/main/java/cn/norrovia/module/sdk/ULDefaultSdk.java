/*
 * Acts as the SDK module for a game with no channel SDK. A pay request is answered at once with a
 * failed result through the base class's payResult. An exit request shows a confirmation dialog on
 * the main thread, whose buttons report confirm or cancel through exitGameResult. The other hooks
 * only log, do nothing or return null.
 */
package cn.norrovia.module.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseSdk;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * The SDK module of a game with no channel SDK: it asks before the game exits, and has no billing,
 * so every pay fails.
 */
public class ULDefaultSdk extends ULModuleBaseSdk {
    private static final String TAG = "ULDefaultSdk";

    @Override
    public void onOpenPay(JsonValue data) {
        ULLog.e(TAG, "onOpenPay: no billing here");
        // A payload that is not a JSON object, such as an array, is passed on as null.
        payResult(payState.payFailed, data.isObject() ? data.asObject() : null, false);
    }

    @Override
    public void onExitGame(final JsonValue data) {
        // The dialog is always built on the main looper, whatever thread onExitGame runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so back or an outside touch cannot dismiss it.
                // Only the two buttons end it, and each hands the original request data back
                // together with its state.
                new AlertDialog.Builder(NorroViaManager.getGameActivity())
                        .setMessage("Exit the game?")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitGameResult(exitState.exitConfirm, data);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitGameResult(exitState.exitCancel, data);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    @Override
    public JsonObject getPayInfoObj() {
        // Returns the "ULDefaultSdk" entry of the base pay info, or null when that entry is
        // missing or is not an object.
        return ULTool.GetJsonValObject(getBasePayInfo(), "ULDefaultSdk", null);
    }

    @Override
    public sortLoopLevel getSortLevel() {
        return sortLoopLevel.levelThird;
    }

    @Override
    public void onPayResult(payState retval) {
        ULLog.i(TAG, "onPayResult " + retval);
    }

    @Override
    public void onExitGameResult(exitState retval) {
        ULLog.i(TAG, "onExitGameResult " + retval);
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject json) {
        return null;
    }
}
