/*
 * Caches native ad responses keyed by a param string, which getAdvItem picks from an adv id's
 * '|'-separated param list. Callers queue a callback per param. tryGetItem serves them with the
 * current in-use response while it has not expired, otherwise with the next cached response. When
 * the cache is empty it starts a single load through an item that the provider creates lazily.
 * Load results come back through advCallback: a success is cached and then served to every queued
 * callback, and a failure is reported to all of them. setActivity must be called before the first
 * load for a param. pollUsingItem takes the in-use response away, so the next request gets a fresh
 * one.
 */
package cn.norrovia.core;

import android.app.Activity;

import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ULNativeAdvItemCacher {
    public static final String TAG = "ULNativeAdvItemCacher";
    public static final int DEFAULT_NATIVE_RESPONSE_CACHE_TIMEOUT = 15000;
    public static final int MAX_NATIVE_RESPONSE_CACHE_TIMEOUT = 30000;


    public static boolean debug = true;

    /**
     * Maps keyed by param: the loader item, cached responses not yet used, the response in use and
     * its expiry, and whether a load is outstanding.
     */
    private HashMap<String, ULINativeAdvItem> nativeAdvItemMap = new HashMap<String, ULINativeAdvItem>();
    private HashMap<String, Queue<Object>> nativeResponseCacheQueueMap = new HashMap<String, Queue<Object>>();
    private HashMap<String, Object> nativeResponseUsingMap = new HashMap<String, Object>();
    private HashMap<String, Integer> nativeResponseUsingTimeOutMap = new HashMap<String, Integer>();
    private HashMap<String, Boolean> requestingMap = new HashMap<String, Boolean>();
    /**
     * Callbacks waiting for a response on a param, served in FIFO order.
     */
    private HashMap<String, Queue<CacheCallback>> nativeAdvCallbackQueueMap = new HashMap<String, Queue<CacheCallback>>();
    /**
     * The param last chosen for each adv id. pollUsingItem uses it to find the in-use response.
     */
    private HashMap<String,String> randomParamAdvIdMap = new HashMap<String, String>();

    private JsonObject advInfoObj = null;
    private JsonObject paramListObj = null;
    private JsonObject paramProbabilityListObj = null;
    private Activity showActivity = null;
    private ULINativeAdvItemCallback advCallback = null;
    private ULINativeAdvItemProvider nativeAdvItemProvider = null;

    private int responseCacheTimeout = MAX_NATIVE_RESPONSE_CACHE_TIMEOUT;

    /**
     * Each waiting callback's advinfoObj. The same callback queued twice keeps only the later
     * object, and its second delivery gets null.
     */
    private HashMap<CacheCallback, JsonObject> nativeCallBackJsonMap = new HashMap<CacheCallback, JsonObject>();
    public HashMap<Object, String> nativeItemParamsMap = new HashMap<Object, String>();

    public interface CacheCallback {
        void onGetAdItem(JsonObject obj, Object response);

        void onGetAdItemFailed(JsonObject obj, Object response, Object error);
    }

    /**
     * The timeout is clamped to 0–30000 ms and defaults to 15000 when ULCop has no value.
     */
    public ULNativeAdvItemCacher(JsonObject _advInfoObj, JsonObject _paramListObj, JsonObject _paramProbabilityListObj, ULINativeAdvItemProvider _nativeAdvItemProvider) {
        responseCacheTimeout = ULCop.getCopIntRange(ULCop.ADV_NATIVE_RESPONSE_CACHE_TIMEOUT, DEFAULT_NATIVE_RESPONSE_CACHE_TIMEOUT, 0, MAX_NATIVE_RESPONSE_CACHE_TIMEOUT);
        ULLog.e(TAG, "ULNativeAdvItemCacher set responseCacheTimeout :" + responseCacheTimeout);

        init(_advInfoObj, _paramListObj, _paramProbabilityListObj, _nativeAdvItemProvider);
    }

    /**
     * Drains the whole queue for the param. Each callback is removed from the queue and the json
     * map before it is called, so a callback that queues a new request is not failed again here.
     */
    private void callFailed(String param, Object error){
        printDebug("tryGetItem callFailed " + param);
        Queue<CacheCallback> cacheQueue = getCallbackQueue(param);
        CacheCallback callback = null;
        while (true) {
            callback = cacheQueue.poll();
            if (callback == null) break;
            JsonObject cacheObj = nativeCallBackJsonMap.get(callback);
            nativeCallBackJsonMap.remove(callback);
            callback.onGetAdItemFailed(cacheObj, null, error);
        }
    }

    /**
     * Every waiting callback receives the same response object.
     */
    private void callSuccess(String param, Object response){
        printDebug("tryGetItem callSuccess "+param);
        Queue<CacheCallback> cacheQueue = getCallbackQueue(param);
        CacheCallback callback = null;

        while (true) {
            callback = cacheQueue.poll();
            if (callback == null) break;
            JsonObject cacheObj = nativeCallBackJsonMap.get(callback);
            nativeCallBackJsonMap.remove(callback);
            callback.onGetAdItem(cacheObj, response);
        }
    }

    private Queue<Object> getNativeResponseCacheQueue(String param) {
        Queue<Object> queue = nativeResponseCacheQueueMap.get(param);
        if (queue == null) {
            queue = new LinkedList<Object>();
            nativeResponseCacheQueueMap.put(param, queue);
        }
        return queue;
    }


    private Queue<CacheCallback> getCallbackQueue(String param) {
        Queue<CacheCallback> queue = nativeAdvCallbackQueueMap.get(param);
        if (queue == null) {
            queue = new LinkedList<CacheCallback>();
            nativeAdvCallbackQueueMap.put(param, queue);
        }
        return queue;
    }

    /**
     * If _paramListObj is null, the method returns early and paramListObj stays null, so
     * getAdvItem fails every request. The inputs are copied by re-parsing, so later changes to the
     * caller's objects have no effect here.
     */
    private void init(JsonObject _advInfoObj, JsonObject _paramListObj, JsonObject _paramProbabilityListObj, ULINativeAdvItemProvider _nativeAdvItemProvider) {
        if (_paramListObj == null) {
            ULLog.e(TAG, "init : _paramListObj Is Null Return !");
            return;
        }
        advInfoObj = JsonObject.readFrom(_advInfoObj.toString());
        paramListObj = JsonObject.readFrom(_paramListObj.toString());
        if(_paramProbabilityListObj != null) paramProbabilityListObj = JsonObject.readFrom(_paramProbabilityListObj.toString());
        nativeAdvItemProvider = _nativeAdvItemProvider;

        List<String> nameList = advInfoObj.names();
        // The names are copied to an array first, so removing entries from advInfoObj inside the
        // loop doesn't change the list being walked.
        String advIds[] = new String[nameList.size()];
        nameList.toArray(advIds);
        for (int i = 0; i < advIds.length; i++) {
            String advid = advIds[i];
            if (paramListObj.get(advid) == null) {
                ULLog.e(TAG, String.format("init : Advid %s Has None NativeAdvParams, Ignore This Advid !", advid));
                advInfoObj.remove(advid);
            }
        }

        advCallback = new ULINativeAdvItemCallback() {
            @Override
            public void onGetItemFailed(JsonObject advinfoObj, Object nativeAdvItem, String advParam, Object errorObj) {
                // A failure that arrives when no load is flagged for this param is ignored, so
                // callbacks are not failed twice.
                Boolean isReq = requestingMap.get(advParam);
                if (isReq == null || !isReq) return;
                requestingMap.remove(advParam);

                callFailed(advParam,errorObj);
            }

            @Override
            public void onGetItemSuccessed(JsonObject advinfoObj, Object nativeAdvItem, String advParam) {
                // The response is cached even if no load is flagged, so a late or extra result can
                // still serve a later request.
                getNativeResponseCacheQueue(advParam).offer(nativeAdvItem);
                Boolean isReq = requestingMap.get(advParam);
                if (isReq == null || !isReq) return;
                // The flag is cleared before retrying, which lets tryGetItem start another load if
                // the cached response has already been taken.
                requestingMap.remove(advParam);

                tryGetItem(advParam, advinfoObj);
            }
        };
    }

    private void tryGetItem(String param, JsonObject advinfoObj) {
        printDebug("tryGetItem "+param);
        Object nativeResponse = nativeResponseUsingMap.get(param);
        Integer timeOut = nativeResponseUsingTimeOutMap.get(param);

        // Keeps the current in-use response until its expiry passes. If there is none or it has
        // expired, the next cached one is taken. Times are the low 32 bits of the millisecond
        // clock, compared by their difference so that the clock's wrap does not matter.
        if (nativeResponse == null || (timeOut != null && timeOut - ((int) System.currentTimeMillis()) < 0)) {
            Queue<Object> queue = getNativeResponseCacheQueue(param);
            Object response = queue.poll();

            if (response == null) {
                // While a load is outstanding, the new callback just waits in the queue. The
                // load's completion serves it.
                Boolean isReq = requestingMap.get(param);
                if (isReq != null && isReq) return;

                requestingMap.put(param, true);
                ULINativeAdvItem nativeAdvItem = nativeAdvItemMap.get(param);
                if (nativeAdvItem == null) {
                    if (showActivity == null) {
                        ULLog.e(TAG, "tryGetItem showActivity Is Null,Ignore This Request! Please Use Function setActivity!");
                        // The flag is cleared before failing, so a request made after setActivity
                        // can start a load.
                        requestingMap.remove(param);
                        callFailed(param,"showActivity is null");
                        return;
                    } else {
                        // One loader item is created per param and reused for later loads. Its
                        // completion reports through advCallback.
                        nativeAdvItem = nativeAdvItemProvider.getItem(showActivity, param, advCallback);
                        nativeAdvItemMap.put(param, nativeAdvItem);
                    }
                }
                // The load uses this call's advinfoObj. Callbacks queued earlier are served by the
                // same load.
                nativeAdvItem.load(advinfoObj);
                return;
            }

            nativeResponseUsingMap.put(param, response);
            // With a timeout of 15000 and a clock reading of 1000000, the expiry is 1015000. At
            // 1020000, expiry minus now is -5000, so the next call takes a new response.
            nativeResponseUsingTimeOutMap.put(param, ((int) System.currentTimeMillis()) + responseCacheTimeout);
            // Lets outside code look up which param a given response belongs to.
            nativeItemParamsMap.put(response,param);
            nativeResponse = response;
        }
        
        callSuccess(param,nativeResponse);
    }

    /**
     * Fails the callback at once when no params are configured for advid. Otherwise it queues the
     * callback under the chosen param and tries to serve it.
     */
    public void getAdvItem(String advid, JsonObject advinfoObj, CacheCallback callback) {
        JsonValue params = null;

        if (paramListObj != null) {
            params = paramListObj.get(advid);
        }

        if (params == null) {
            ULLog.e(TAG, String.format("getAdvItem : Advid %s Has None NativeAdvParams, Ignore This Advid !", advid));
            callback.onGetAdItemFailed(advinfoObj,null,"param is null");
            return;
        }

        JsonValue paramProbabilities = null;
        if (paramProbabilityListObj != null) {
            paramProbabilities = paramProbabilityListObj.get(advid);
        }

        // An empty probabilities string is passed when no probabilities are configured for this
        // advid.
        String probabilities = "";
        if (paramProbabilities != null) {
            probabilities = paramProbabilities.asString();
        }

        String randomParam = ULTool.getProbabilityParamBySplit(params.asString(),probabilities,"\\|");
        // Overwritten on each call, so pollUsingItem refers to the most recent choice for this
        // advid.
        randomParamAdvIdMap.put(advid, randomParam);
        nativeCallBackJsonMap.put(callback,advinfoObj);
        getCallbackQueue(randomParam).offer(callback);
        tryGetItem(randomParam, advinfoObj);
    }

    /**
     * Returns null if getAdvItem was never called for advid or if nothing is in use. The leftover
     * expiry entry is harmless, because a null in-use response already forces a new one.
     */
    public Object pollUsingItem(String advid)
    {
        String randomParam = randomParamAdvIdMap.get(advid);
        Object response = null;

        if (randomParam == null) {
            ULLog.e(TAG, String.format("getNativeResponseUsingMap : Advid %s Has None randomParam, Ignore This Advid !", advid));
            return response;
        }
        response = nativeResponseUsingMap.get(randomParam);
        nativeResponseUsingMap.remove(randomParam);
        return response;
    }

    public void setActivity(Activity activity) {
        showActivity = activity;
    }

    /**
     * Logs only while the static debug flag is set, which is true by default.
     */
    public static void printDebug(String info)
    {
        if(debug){
            ULLog.i(TAG,info);
        }
    }
}
