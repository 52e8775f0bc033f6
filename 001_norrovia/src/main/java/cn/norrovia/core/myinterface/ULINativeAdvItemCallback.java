/*
 * Reports the outcome of one native ad load, with the ad info, item, param and, on failure, the
 * error.
 */
package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

public interface ULINativeAdvItemCallback {
    void onGetItemSuccessed(JsonObject advinfoObj, Object nativeAdvItem, String advParam);

    void onGetItemFailed(JsonObject advinfoObj, Object nativeAdvItem, String advParam, Object errorObj);
}
