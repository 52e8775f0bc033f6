package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Named events with prioritised listeners. Listeners run from the highest priority down, equal
 * priorities in the order added. Events come from the main thread and from timer threads.
 */
public class ULEventDispatcher {
    private static ULEventDispatcher instance;

    private final HashMap<String, List<Listener>> listenerMap = new HashMap<>();

    private static class Listener {
        int priority;
        ULEvent.EventCallBack callBack;
        boolean once;
    }

    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public void addEventListener(String name, int priority, ULEvent.EventCallBack callBack) {
        add(name, priority, callBack, false);
    }

    /**
     * The listener is removed before its first call.
     */
    public void once(String name, int priority, ULEvent.EventCallBack callBack) {
        add(name, priority, callBack, true);
    }

    private synchronized void add(String name, int priority, ULEvent.EventCallBack callBack, boolean once) {
        List<Listener> list = listenerMap.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listenerMap.put(name, list);
        }
        // The same callback added again for this event replaces its earlier entry.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).callBack == callBack) {
                list.remove(i);
                break;
            }
        }
        Listener listener = new Listener();
        listener.priority = priority;
        listener.callBack = callBack;
        listener.once = once;
        int index = 0;
        while (index < list.size() && list.get(index).priority >= priority) {
            index++;
        }
        list.add(index, listener);
    }

    /**
     * Returns true when at least one listener ran.
     */
    public boolean dispatchEventWith(String name, Object data) {
        List<Listener> snapshot;
        synchronized (this) {
            List<Listener> list = listenerMap.get(name);
            if (list == null) {
                return false;
            }
            snapshot = new ArrayList<>(list);
        }
        ULEvent event = new ULEvent(name, data);
        boolean called = false;
        for (Listener listener : snapshot) {
            synchronized (this) {
                List<Listener> list = listenerMap.get(name);
                // A listener removed meanwhile (a once listener already called) is skipped.
                if (!list.contains(listener)) continue;
                if (listener.once) list.remove(listener);
            }
            listener.callBack.callEvent(event);
            called = true;
            if (event.isStopped) break;
        }
        return called;
    }
}
