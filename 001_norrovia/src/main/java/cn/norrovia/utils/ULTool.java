/*
 * Static helpers for the framework. They read typed values out of JSON objects with defaults, look
 * keys up in the online parameters before the config, pick one of several split params by weight,
 * and answer a small Android orientation query.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.res.Configuration;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Random;

public class ULTool {
    private static final Random random = new Random();

    /**
     * A null object or a missing key gives the default; a value that is no string gives its JSON
     * text.
     */
    public static String GetJsonVal(JsonObject obj, String key, String defaultValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null) return defaultValue;
        return value.isString() ? value.asString() : value.toString();
    }

    public static int GetJsonValInt(JsonObject obj, String key, int defaultValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null) return defaultValue;
        // A value that is not a number is parsed as a string. So "7" gives 7, a non-numeric string
        // throws NumberFormatException, and a value that is neither number nor string throws in
        // asString.
        return value.isNumber() ? value.asInt() : Integer.parseInt(value.asString());
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean defaultValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null) return defaultValue;
        // A value that is not a boolean goes through Boolean.parseBoolean. Only "true", in any
        // letter case, gives true; any other string gives false.
        return value.isBoolean() ? value.asBoolean() : Boolean.parseBoolean(value.asString());
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defaultValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    /**
     * The online parameter first, then the config.
     */
    public static String getCopOrConfigString(String key, String defaultValue) {
        // The config lookup is the default argument of the online lookup, so the config is read
        // every time, even when the online value exists.
        return GetJsonVal(ULCop.getCopJsonObject(), key, GetJsonVal(ULConfig.getConfigJsonObject(), key, defaultValue));
    }

    public static JsonObject getCopOrConfigObject(String key, JsonObject defaultValue) {
        return GetJsonValObject(ULCop.getCopJsonObject(), key, GetJsonValObject(ULConfig.getConfigJsonObject(), key, defaultValue));
    }

    /**
     * Picks one of the params split by regex, weighted by the probabilities split the same way;
     * equal chances when the probabilities are missing or don't match the params. "" for no
     * params.
     */
    public static String getProbabilityParamBySplit(String params, String probabilities, String regex) {
        // Null or empty params return "" without using the random generator.
        if (params == null || params.isEmpty()) return "";
        String[] paramArr = params.split(regex);
        // A missing probability string gives an empty array, which never matches the params' count
        // and so leaves every weight at 1.
        String[] probabilityArr = probabilities == null || probabilities.isEmpty() ? new String[0] : probabilities.split(regex);
        int[] weights = new int[paramArr.length];
        int total = 0;
        for (int i = 0; i < paramArr.length; i++) {
            weights[i] = 1;
            if (probabilityArr.length == paramArr.length) {
                try {
                    // Negative weights count as 0. A single unparsable entry drops all the weights
                    // and falls back to an equal pick.
                    weights[i] = Math.max(0, Integer.parseInt(probabilityArr[i].trim()));
                } catch (NumberFormatException e) {
                    weights = null;
                    break;
                }
            }
            total += weights[i];
        }
        // The pick is also equal when every weight is 0, since nextInt(0) would throw.
        if (weights == null || total == 0) {
            return paramArr[random.nextInt(paramArr.length)];
        }
        // Example: params "a,b,c" with probabilities "1,0,3" give a total of 4, so pick is 0 to 3.
        // Pick 0 minus a's 1 goes below zero and gives a. Picks 1 to 3 reach 0 after a, stay at 0
        // through b's weight of 0, and give c.
        int pick = random.nextInt(total);
        for (int i = 0; i < paramArr.length; i++) {
            pick -= weights[i];
            if (pick < 0) return paramArr[i];
        }
        return paramArr[paramArr.length - 1];
    }

    public static String[] getStrArray(String... values) {
        return values;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
