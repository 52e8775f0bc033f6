/*
 * Unit tests of the event dispatcher on a fresh instance, covering listener order by priority,
 * stopping propagation, once, and re-adding a callback.
 */
package cn.norrovia.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ULEventDispatcherTest {
    private final ULEventDispatcher dispatcher = new ULEventDispatcher();
    private final StringBuilder calls = new StringBuilder();

    private ULEvent.EventCallBack callBack(final String name, final boolean stop) {
        return new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                calls.append(name).append(event.data);
                if (stop) event.stopImmediatePropagation();
            }
        };
    }

    @Test
    public void listenersRunByPriorityThenOrderAddedUntilOneStops() {
        // Trace: b at priority 5 runs first, then a and c at priority 1 in the order added. c
        // stops propagation, so d at priority 0 never runs and calls reads "b1a1c1".
        dispatcher.addEventListener("e", 1, callBack("a", false));
        dispatcher.addEventListener("e", 5, callBack("b", false));
        dispatcher.addEventListener("e", 1, callBack("c", true));
        dispatcher.addEventListener("e", 0, callBack("d", false));
        assertTrue(dispatcher.dispatchEventWith("e", 1));
        assertEquals("b1a1c1", calls.toString());
        // An event with no listeners makes dispatchEventWith return false.
        assertFalse(dispatcher.dispatchEventWith("other", 1));
    }

    @Test
    public void onceRunsOnceAndTheSameCallBackAddedAgainReplacesItsEntry() {
        ULEvent.EventCallBack once = callBack("o", true);
        dispatcher.once("e", 1, once);
        // Adding the same callback again replaces its entry, now at priority 3. It runs first and
        // stops the first dispatch, then is gone for the second, so calls reads "o1l2".
        dispatcher.once("e", 3, once);
        dispatcher.addEventListener("e", 2, callBack("l", false));
        dispatcher.dispatchEventWith("e", 1);
        dispatcher.dispatchEventWith("e", 2);
        assertEquals("o1l2", calls.toString());
    }
}
