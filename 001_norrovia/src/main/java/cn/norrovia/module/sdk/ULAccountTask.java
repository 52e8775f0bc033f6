/*
 * Sends report rows to the backend's /accountTask endpoint. init listens for "eventULAccountTask"
 * events that carry a String array. Both that listener and direct callers reach postData, which
 * posts the array as JSON and ignores the answer.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.core.ULConfig;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;

/**
 * Sends the modules' reports (ad requests, shows, clicks, failures) to the backend's
 * /accountTask, each as a JSON array of its fields.
 */
public class ULAccountTask {

    public static void init() {
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                postData((String[]) event.data);
            }
        });
    }

    public static void postData(String[] data) {
        String serverUrl = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_server_url", "");
        // With no server URL in the config, the report is dropped.
        if (serverUrl.isEmpty()) return;
        JsonArray report = new JsonArray();
        for (String field : data) {
            // A null field is sent as an empty string, so {"3","event",null} becomes
            // ["3","event",""].
            report.add(field == null ? "" : field);
        }
        ULOkgoUtils.postJson(serverUrl + "/accountTask", report.toString(), new ULOkgoUtils.ResultCallback() {
            @Override
            public void onResult(String body) {
            }
        });
    }
}
