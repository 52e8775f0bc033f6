/*
 * Integration tests for the default SDK module's pay and exit paths and for report posting. The
 * pay tests check that the module's failed pay never reaches the game while a success does, and
 * how the pay policy is looked up. The exit test walks the dialog's cancel and confirm paths, with
 * System.exit intercepted, and checks that confirm also ends a pending HTTP call. The last test
 * posts reports both through the event and directly.
 */
package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayExitReportTest extends NorroViaTestBase {

    @Test
    public void payHasNoBillingHereSoOnlyASuccessReachesTheGame() throws Exception {
        start("{}");
        call("/c/pay", "{\"payId\":\"p1\"}");
        // The failed result that ULDefaultSdk gives every pay produces no /c/payResult message.
        assertFalse(messages.toString().contains("/c/payResult"));
        ULModuleBaseSdk sdk = (ULModuleBaseSdk) NorroViaManager.getModuleList().get(0);
        // The first module in the list must carry the channel pay priority.
        assertEquals(ULModuleBaseSdk.PAY_PRIORITY_CHANNEL, sdk.ulPriority.getPayPriority());
        // A success sent by hand through the same module does reach the game, with userData filled
        // in as an empty string.
        sdk.payResult(ULModuleBaseSdk.payState.paySuccess, JsonObject.readFrom("{\"payId\":\"p1\"}"), false);
        assertEquals("/c/payResult {\"code\":1,\"msg\":\"支付成功\",\"payId\":\"p1\",\"userData\":\"\"}", messages.get(messages.size() - 1));
    }

    @Test
    public void payPolicyComesFromTheBasePayInfoElseOne() throws Exception {
        start("{}");
        // The object is changed in place, so the policy lookup sees 2 without a reload. An unknown
        // module name gives 1.
        ULTool.GetJsonValObject(ULModuleBaseSdk.getBasePayInfo(), "ULDefaultSdk", null).set("payPolicy", 2);
        assertEquals(2, ULModuleBaseSdk.getBasePayInfoPolicy("ULDefaultSdk"));
        assertEquals(1, ULModuleBaseSdk.getBasePayInfoPolicy("missing"));
    }

    @Test
    public void exitAsksCancelKeepsTheGameAndConfirmDisposesEverythingBeforeExiting() throws Exception {
        start("{}");
        call("/c/exitGame", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        // Cancel neither finishes the activity nor sends an exitGame message.
        assertFalse(messages.toString().contains("/c/exitGame"));

        // A request that the server never answers: only the exit's cancel ends it.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<String> answers = new CopyOnWriteArrayList<>();
        ULOkgoUtils.get("http://127.0.0.1:" + silent.getLocalPort() + "/", new ULOkgoUtils.ResultCallback() {
            @Override
            public void onResult(String body) {
                answers.add(String.valueOf(body));
            }
        });
        call("/c/exitGame", "{}");
        SecurityManager before = System.getSecurityManager();
        // This manager permits everything except exit, which it turns into a SecurityException
        // carrying the status, so the test process survives confirm.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException e) {
            // If exit is reached, its status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Confirm sends exitGame with code 1 to the game.
        assertEquals("/c/exitGame {\"code\":1}", messages.get(messages.size() - 1));
        // The first entry logged under the tag MobAdManager must read "exit".
        assertEquals("exit", ShadowLog.getLogsForTag("MobAdManager").get(0).msg);
        assertTrue(game.isFinishing());
        long cancelled = System.currentTimeMillis();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 1;
            }
        });
        // The pending GET's callback must get null within 5 s of confirm, so it was cancelled
        // rather than left waiting.
        assertTrue(System.currentTimeMillis() - cancelled < 5000);
        silent.close();
    }

    @Test
    public void reportsReachTheBackend() throws Exception {
        start("{}");
        // The event path must turn the null field into an empty string, while the direct call
        // posts without the dispatcher.
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", new String[]{"3", "event", null});
        ULAccountTask.postData(new String[]{"3", "direct"});
        // The empty part checks for the empty JSON string produced from null.
        waitForReport("3", "event", "");
        waitForReport("3", "direct");
    }
}
