// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.opos.mobad.api.listener.INativeAdvanceInteractListener;
import com.opos.mobad.api.listener.INativeAdvanceLoadListener;
import com.opos.mobad.api.params.INativeAdFile;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

/**
 * loadAd answers on the main looper: an empty position id fails (-1), any other loads one data
 * item derived from the id:
 * - id contains "img": creative type 2 with one image file and no icon file; otherwise creative
 *   type 1 with one icon file and no image file;
 * - id contains "nofile": no image and no icon file at all;
 * - id contains "notext": empty title and desc; otherwise title = id, desc = "desc " + id.
 * File URLs are "stub://img/<id>" and "stub://icon/<id>" (no network address; nothing is fetched).
 */
public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onAdFailed(-1, "empty position id");
            } else {
                listener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(new Data(posId)));
            }
        });
    }

    static class Data implements INativeAdvanceData {
        private final String id;
        private INativeAdvanceInteractListener interactListener;

        Data(String id) {
            this.id = id;
        }

        private boolean has(String word) {
            return id.contains(word);
        }

        private List<INativeAdFile> files(String kind) {
            final String url = "stub://" + kind + "/" + id;
            boolean none = has("nofile") || has("img") != kind.equals("img");
            return none ? Collections.<INativeAdFile>emptyList() : Collections.<INativeAdFile>singletonList(() -> url);
        }

        public String getTitle() {
            return has("notext") ? "" : id;
        }

        public String getDesc() {
            return has("notext") ? "" : "desc " + id;
        }

        public List<INativeAdFile> getImgFiles() {
            return files("img");
        }

        public List<INativeAdFile> getIconFiles() {
            return files("icon");
        }

        public int getCreativeType() {
            return has("img") ? 2 : 1;
        }

        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        public void bindToView(NativeAdvanceContainer container, List<View> clickViews) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (interactListener != null) {
                        interactListener.onClick();
                    }
                });
            }
        }
    }
}
