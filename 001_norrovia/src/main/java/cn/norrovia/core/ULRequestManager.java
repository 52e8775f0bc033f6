/*
 * Tracks open game requests as strings "cmd|advId" in one set. openAdv adds an entry; show or
 * failed in ULCallBackManager removes it. Two open requests for the same advId collapse into one
 * entry, which the first show or failed clears.
 */
package cn.norrovia.core;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashSet;

/**
 * The game's requests that have not yet ended (shown or failed), by cmd and advId.
 */
public class ULRequestManager {
    private static final HashSet<String> requestSet = new HashSet<>();

    private static String key(String cmd, JsonObject data) {
        // "/c/openAdv" with advId "s1" gives "/c/openAdv|s1".
        return cmd + "|" + ULTool.GetJsonVal(data, "advId", "");
    }

    static synchronized void addRequestTask(String cmd, JsonObject data) {
        requestSet.add(key(cmd, data));
    }

    static synchronized void removeRequestTask(String cmd, JsonObject data) {
        requestSet.remove(key(cmd, data));
    }

    public static synchronized boolean getRequestTaskState(String cmd, JsonObject data) {
        return requestSet.contains(key(cmd, data));
    }
}
