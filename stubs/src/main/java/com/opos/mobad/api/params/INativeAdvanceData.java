// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.params;

import android.view.View;

import com.opos.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.List;

public interface INativeAdvanceData {
    String getTitle();
    String getDesc();
    List<INativeAdFile> getImgFiles();
    List<INativeAdFile> getIconFiles();
    int getCreativeType();
    void setInteractListener(INativeAdvanceInteractListener listener);

    /** A click on any of the click views reports onClick to the interact listener. */
    void bindToView(NativeAdvanceContainer container, List<View> clickViews);
}
