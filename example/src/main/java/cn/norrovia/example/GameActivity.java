package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.core.NorroViaManager;

import com.eclipsesource.json.JsonObject;

/** The game's part: starts the SDK and prints every message it sends to the game. */
public class GameActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NorroViaManager.init(this, new NorroViaManager.JsonRpcListener() {
      @Override
      public void onJsonRpcCall(String cmd, JsonObject data) {
        System.out.println(cmd + " " + data);
      }
    });
  }
}
