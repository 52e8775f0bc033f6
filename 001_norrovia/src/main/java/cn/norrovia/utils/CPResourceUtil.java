/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, which returns 0 when no such resource exists.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's package.
 */
public class CPResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
