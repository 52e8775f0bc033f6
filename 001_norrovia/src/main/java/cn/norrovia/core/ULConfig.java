/*
 * Reads ul_config.json from the app's assets on the first call and caches the result. A read or
 * parse failure is logged and cached as an empty object, so lookups fall back to their defaults
 * and the file is not read again.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The game's config, read once from the assets file ul_config.json.
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    private static JsonObject configObj;

    public static synchronized JsonObject getConfigJsonObject() {
        if (configObj == null) {
            // If ULApplication.onCreate has not run, getMApplication is null. The resulting
            // exception is caught here and the empty object is cached for the rest of the process.
            try (Reader reader = new InputStreamReader(ULApplication.getMApplication().getAssets().open("ul_config.json"), "UTF-8")) {
                configObj = JsonObject.readFrom(reader);
            } catch (Exception e) {
                ULLog.e(TAG, "ul_config.json can't be read: " + e);
                configObj = new JsonObject();
            }
        }
        return configObj;
    }
}
