/*
 * Loads one OPPO native advance ad per call to load, for the position id given at construction. On
 * success the first ad in the list is bound to a full-screen container added to the activity. The
 * ad data, the container and a hidden click view then go to the callback as a
 * ULNativeAdvResponseDataItem. On failure, or on an empty list, the callback gets the error text
 * instead. Either way, the advInfo passed to load is handed back unchanged, so the caller can
 * match the result to its request.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULNativeAdvResponseDataItem;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.ad.NativeAdvanceAd;
import com.opos.mobad.api.listener.INativeAdvanceInteractListener;
import com.opos.mobad.api.listener.INativeAdvanceLoadListener;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads OPPO native ads for one position id (param). ULNativeAdvItemCacher keeps one item per
 * param and calls load again for later requests.
 */
public class ULOppoNativeAdvItem implements ULINativeAdvItem {
    private static final String TAG = "ULOppoNativeAdvItem";

    private final Activity activity;
    private final String param;
    private final ULINativeAdvItemCallback callback;

    public ULOppoNativeAdvItem(Activity activity, String param, ULINativeAdvItemCallback callback) {
        this.activity = activity;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void load(final JsonObject advInfo) {
        ULLog.i(TAG, "load:" + param);
        // Each call makes a new ad object. Nothing here keeps that object or stops an earlier
        // load.
        NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(activity, param, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                if (list == null || list.isEmpty()) {
                    // A null or empty list goes through the failure path with code -1, so the
                    // callback sees one failure shape for both cases.
                    onAdFailed(-1, "empty list");
                    return;
                }
                // Only the first ad is used, and any others in the list are dropped.
                INativeAdvanceData data = list.get(0);

                // The container covers the activity but takes no touches itself. The click view is
                // 0x0: a click on it comes only from ULNativeAdvResponseDataItem.onClick().
                NativeAdvanceContainer container = new NativeAdvanceContainer(activity);
                View clickView = new View(activity);
                container.addView(clickView, new FrameLayout.LayoutParams(0, 0));
                // Each success adds one more container over the activity, and this class never
                // removes it.
                activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                data.setInteractListener(new INativeAdvanceInteractListener() {
                    @Override
                    public void onClick() {
                        ULLog.i(TAG, "onClick:" + param);
                    }
                });
                List<View> clickViews = new ArrayList<>();
                clickViews.add(clickView);
                // bindToView ties the ad to the container, with the 0x0 view as its only click
                // view.
                data.bindToView(container, clickViews);

                ULLog.i(TAG, "onAdSuccess:" + param);
                callback.onGetItemSuccessed(advInfo, new ULNativeAdvResponseDataItem(data, container, clickView), param);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                ULLog.e(TAG, "onAdFailed:" + param + " code=" + code + ";msg=" + msg);
                // The error text reads "code=<code>;msg=<msg>", for example "code=-1;msg=empty
                // list" for an empty result.
                callback.onGetItemFailed(advInfo, null, param, "code=" + code + ";msg=" + msg);
            }
        });
        nativeAdvanceAd.loadAd();
    }
}
