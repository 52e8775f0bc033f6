/*
 * Plain JUnit checks of ULTool's weighted pick and JSON readers, ULCountManager's caps, and
 * ScheduledManager's cancel by trigger name.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.core.ULCountManager;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ULToolTest {

    @Test
    public void probabilityPickIsWeightedAndEvenWhenTheWeightsDoNotMatch() {
        Set<String> picked = new HashSet<>();
        Set<String> even = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // Weights 0, 5 and 0 give b on every one of the 200 draws.
            picked.add(ULTool.getProbabilityParamBySplit("a|b|c", "0|5|0", "\\|"));
            // One weight for two values does not match, so the pick is even; the chance of never
            // seeing one value in 200 draws is 2 × 2^-200, so both appear.
            even.add(ULTool.getProbabilityParamBySplit("a|b", "9", "\\|"));
        }
        assertEquals(new HashSet<>(Arrays.asList("b")), picked);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), even);
        // An empty value list gives an empty string.
        assertEquals("", ULTool.getProbabilityParamBySplit("", "1", "\\|"));
    }

    @Test
    public void jsonValuesFallBackToTheDefault() {
        JsonObject obj = JsonObject.readFrom("{\"n\":3,\"s\":\"4\",\"b\":\"true\"}");
        // A number is returned as its text.
        assertEquals("3", ULTool.GetJsonVal(obj, "n", "x"));
        assertEquals("x", ULTool.GetJsonVal(null, "n", "x"));
        // The string "4" is parsed into the int 4.
        assertEquals(4, ULTool.GetJsonValInt(obj, "s", 0));
        assertEquals(9, ULTool.GetJsonValInt(obj, "missing", 9));
        // The string "true" counts as true.
        assertTrue(ULTool.GetJsonValBoolean(obj, "b", false));
        // A number is not an object, so the null default comes back.
        assertEquals(null, ULTool.GetJsonValObject(obj, "n", null));
    }

    @Test
    public void countsOverloadAtTheirMaxAndAMaxOfZeroHasNoLimit() {
        ULCountManager counts = new ULCountManager();
        counts.setMax("a", 2);
        // A max of 0 means no limit, so z's count of 5 never overloads.
        counts.setMax("z", 0);
        counts.post("a", 1);
        counts.post("z", 5);
        // a is at 1 of its 2, below its max.
        assertEquals(false, counts.checkOverload(Arrays.asList("a", "z")));
        counts.post("a", 1);
        // a reaches its max of 2, and the check reports overload whatever the order of the keys.
        assertEquals(true, counts.checkOverload(Arrays.asList("z", "a")));
    }

    @Test
    public void aCancelledTriggerDoesNotRunAndAnotherRunsAtItsTime() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final StringBuilder names = new StringBuilder();
        Job job = new Job() {
            @Override
            public void execute(Trigger trigger) {
                names.append(trigger.getName());
                ran.countDown();
            }
        };
        long start = System.currentTimeMillis();
        // Triggers are named so that cancel can find them; dropped is due at 100 ms and kept at
        // 300 ms.
        ScheduledManager.getInstance().schedule(new SimpleTrigger("dropped", new Date(start + 100), job));
        ScheduledManager.getInstance().schedule(new SimpleTrigger("kept", new Date(start + 300), job));
        // Cancelled before its 100 ms time comes.
        ScheduledManager.getInstance().cancel("dropped");
        // The latch opens on the first run; had dropped run, it would open near 100 ms and the
        // next two checks would fail.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals("kept", names.toString());
    }
}
