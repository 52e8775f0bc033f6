/*
 * Pay and exit handlers an SDK module implements, each receiving the game's request data.
 */
package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonValue;

public interface ULISdk {
    void onOpenPay(JsonValue data);

    void onExitGame(JsonValue data);
}
