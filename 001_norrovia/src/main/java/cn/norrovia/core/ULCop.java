package cn.norrovia.core;

import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * Online parameters, fetched from the backend's /cop at init. Without a backend, or when the
 * fetch fails, there are none and every caller takes its default.
 */
public class ULCop {
    private static final String TAG = "ULCop";

    public static final String PAY_PRIORITY_OPERATOR = "s_sdk_pay_priority_operator";
    public static final String PAY_PRIORITY_CHANNEL = "s_sdk_pay_priority_channel";
    public static final String EXIT_PRIORITY_OPERATOR = "s_sdk_exit_priority_operator";
    public static final String EXIT_PRIORITY_CHANNEL = "s_sdk_exit_priority_channel";
    public static final String ADV_NATIVE_RESPONSE_CACHE_TIMEOUT = "s_sdk_adv_native_response_cache_timeout";
    public static final String ADV_OPPO_INTER_REQUEST_CD = "s_sdk_adv_oppo_inter_request_cd";

    private static JsonObject copObj = new JsonObject();

    public static JsonObject getCopJsonObject() {
        return copObj;
    }

    /**
     * Fetches the parameters, then runs onLoaded (on a network thread, or at once without a
     * backend).
     */
    static void loadCop(final Runnable onLoaded) {
        String serverUrl = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_server_url", "");
        if (serverUrl.isEmpty()) {
            onLoaded.run();
            return;
        }
        ULOkgoUtils.get(serverUrl + "/cop", new ULOkgoUtils.ResultCallback() {
            @Override
            public void onResult(String body) {
                try {
                    if (body != null) copObj = JsonObject.readFrom(body);
                } catch (Exception e) {
                    ULLog.e(TAG, "cop is not a json object: " + e);
                }
                onLoaded.run();
            }
        });
    }

    public static int getCopInt(String key, int defaultValue) {
        return ULTool.GetJsonValInt(copObj, key, defaultValue);
    }

    public static int getCopIntRange(String key, int defaultValue, int min, int max) {
        return Math.max(min, Math.min(max, getCopInt(key, defaultValue)));
    }
}
