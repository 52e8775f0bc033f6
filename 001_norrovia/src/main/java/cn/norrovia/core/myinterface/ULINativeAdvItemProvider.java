/*
 * Creates a native ad item for an activity and param, reporting loads to the callback.
 */
package cn.norrovia.core.myinterface;

import android.app.Activity;

public interface ULINativeAdvItemProvider {
    ULINativeAdvItem getItem(Activity activity, String param, ULINativeAdvItemCallback callback);
}
