package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.backend.BackendServer;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs GameActivity under Robolectric against the local backend and plays stdin's lines:
 * a JSON-RPC request, "tap TEXT" or "wait MS". Optional argument: the COP file.
 * Run: mvn -q -pl example -am compile exec:java [-Dexec.args=cop.json] < input.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Main {
  private final List<ActivityController<? extends Activity>> live = new ArrayList<>();

  public static void main(String[] args) {
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }
    if (args.length > 0) System.setProperty("cop", args[0]);
    Result result = JUnitCore.runClasses(Main.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's main thread is not a daemon
  }

  @Test
  public void run() throws Exception {
    String cop = System.getProperty("cop");
    final BackendServer server = new BackendServer(cop == null ? null : new File(cop));
    server.start();
    // /c/exitGame ends in System.exit inside the SDK: print the reports from a shutdown hook,
    // on a stream of its own, since Maven's console stream is written by Maven's own hook meanwhile
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        for (String report : server.reports()) out.println("report " + report);
      }
    });
    ULConfig.getConfigJsonObject().set("s_sdk_common_server_url", server.url());
    live.add(Robolectric.buildActivity(GameActivity.class).setup());
    for (int i = 0; i < 250 && !started(); i++) pass(20);
    settle();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    for (String line; (line = in.readLine()) != null; settle()) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      if (line.startsWith("{")) {
        NorroViaManager.onJsonRpcCall(line);
      } else if (line.startsWith("tap ")) {
        View view = find(topmost(), line.substring(4));
        if (view == null) System.out.println("nothing shows " + line.substring(4));
        else view.performClick();
      } else if (line.startsWith("wait ")) {
        pass(Long.parseLong(line.substring(5).trim()));
      } else {
        System.out.println("unknown line");
      }
    }
    pass(500); // reports still on their way
  }

  /** init creates the modules once the COP has come (okhttp thread, then the main looper). */
  private static boolean started() throws Exception {
    java.lang.reflect.Method modules = NorroViaManager.class.getDeclaredMethod("getModuleList");
    modules.setAccessible(true);
    return !((List<?>) modules.invoke(null)).isEmpty();
  }

  /** Idles the main looper, launches the activities started meanwhile, lets finished ones go. */
  private void settle() throws Exception {
    idle();
    for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; idle()) {
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      live.add(Robolectric.buildActivity(cls, intent).setup());
    }
    for (int i = live.size() - 1; i >= 0; i--) {
      if (live.get(i).get().isFinishing()) live.remove(i).pause().stop().destroy();
    }
    idle();
  }

  private View topmost() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
    return live.get(live.size() - 1).get().getWindow().getDecorView();
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        View found = find(group.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets time pass on the main looper's clock and for the background threads alike. */
  private static void pass(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 20) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    idle();
  }
}
