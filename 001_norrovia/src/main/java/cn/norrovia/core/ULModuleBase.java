/*
 * Gives each configured module three things. The constructor registers a listener on
 * eventDisposeModule. initModule is the hook NorroViaManager calls after creating the module.
 * ULPriority orders the module's event listeners against other modules.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Base of every module that NorroViaManager creates from the config's s_sdk_common_module_list.
 */
public abstract class ULModuleBase {

    /**
     * Where this module's listeners stand among the other modules'.
     */
    public class ULPriority {
        /**
         * Modules listed earlier in s_sdk_common_module_list come first.
         */
        public int getAdvPriority() {
            // The config is re-read on each call, so the value follows the module's current place
            // in the list.
            JsonValue list = ULConfig.getConfigJsonObject().get("s_sdk_common_module_list");
            if (list == null || !list.isArray()) return 0;
            JsonArray names = list.asArray();
            for (int i = 0; i < names.size(); i++) {
                // Compares the fully qualified class name, the same string NorroViaManager passed
                // to Class.forName.
                if (ULModuleBase.this.getClass().getName().equals(names.get(i).asString())) {
                    // For the list [A, B, C], A gets 3, B gets 2 and C gets 1; a class not in the
                    // list gets 0, below every listed one.
                    return names.size() - i;
                }
            }
            return 0;
        }

        public int getPayPriority() {
            if (ULModuleBase.this instanceof ULModuleBaseSdk) {
                // SDK modules take one of two fixed constants by sort level instead of their list
                // position; levelOperator picks the operator value, any other level the channel
                // value.
                return ((ULModuleBaseSdk) ULModuleBase.this).getSortLevel() == ULModuleBaseSdk.sortLoopLevel.levelOperator
                        ? ULModuleBaseSdk.PAY_PRIORITY_OPERATOR : ULModuleBaseSdk.PAY_PRIORITY_CHANNEL;
            }
            return getAdvPriority();
        }

        public int getExitPriority() {
            if (ULModuleBase.this instanceof ULModuleBaseSdk) {
                return ((ULModuleBaseSdk) ULModuleBase.this).getSortLevel() == ULModuleBaseSdk.sortLoopLevel.levelOperator
                        ? ULModuleBaseSdk.EXIT_PRIORITY_OPERATOR : ULModuleBaseSdk.EXIT_PRIORITY_CHANNEL;
            }
            return getAdvPriority();
        }
    }

    /**
     * An inner-class instance, so its methods read the enclosing module's runtime class rather
     * than ULModuleBase's.
     */
    protected ULPriority ulPriority = new ULPriority();

    public ULModuleBase() {
        // Registered at priority -1 during construction, so every created module answers
        // eventDisposeModule, including one whose initModule later throws.
        ULEventDispatcher.getInstance().addEventListener("eventDisposeModule", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                onDisposeModule();
            }
        });
    }

    /**
     * Called by NorroViaManager once every configured module is created.
     */
    public void initModule() {
        // Subclasses such as ULModuleBaseAdv override this to run their own setup step before
        // calling super.
        onInitModule();
    }

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonRpcCall(String json);

    public abstract String onJsonAPI(String json);

    public abstract JsonObject onResultChannelInfo(JsonObject json);
}
