// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.listener;

public interface IInitListener {
    void onSuccess();
    void onFailed(String msg);
}
