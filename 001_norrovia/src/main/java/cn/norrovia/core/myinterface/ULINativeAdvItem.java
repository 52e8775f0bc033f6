package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

/**
 * One SDK native ad loader for a param; ULNativeAdvItemCacher reuses it for later loads.
 */
public interface ULINativeAdvItem {
    void load(JsonObject advInfo);
}
