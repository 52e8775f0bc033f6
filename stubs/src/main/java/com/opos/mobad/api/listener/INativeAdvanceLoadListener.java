// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.listener;

import com.opos.mobad.api.params.INativeAdvanceData;

import java.util.List;

public interface INativeAdvanceLoadListener {
    void onAdSuccess(List<INativeAdvanceData> list);
    void onAdFailed(int code, String msg);
}
