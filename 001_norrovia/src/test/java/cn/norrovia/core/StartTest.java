/*
 * Checks start-up. A COP value served by the backend must be readable through ULCop and copied
 * into ULModuleBaseSdk's pay priority. The four modules must be created in a fixed order, and the
 * OPPO ad SDK marked initialised. The game activity must start the splash activity.
 */
package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.norrovia.module.sdk.ULOppoAdv;

import org.junit.Test;

public class StartTest extends NorroViaTestBase {

    @Test
    public void initLoadsCopCreatesModulesInOrderAndStartsTheSplash() throws Exception {
        start("{\"" + ULCop.PAY_PRIORITY_CHANNEL + "\":7}");
        assertEquals(7, ULCop.getCopInt(ULCop.PAY_PRIORITY_CHANNEL, 0));
        assertEquals(7, ULModuleBaseSdk.PAY_PRIORITY_CHANNEL);
        StringBuilder names = new StringBuilder();
        for (ULModuleBase module : NorroViaManager.getModuleList()) {
            names.append(module.getClass().getSimpleName()).append(' ');
        }
        assertEquals("ULDefaultSdk ULOppoAdv ULOppoNativeAdv ULOppoVideoAdv ", names.toString());
        // The OPPO init flag is checked only after the main looper has run.
        idle();
        assertTrue(ULOppoAdv.oppoAdvInitFlag);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The next activity started by the game must be the splash, and the manager must keep the
        // game as its activity.
        assertEquals(ULSplashActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(game, NorroViaManager.getGameActivity());
    }
}
