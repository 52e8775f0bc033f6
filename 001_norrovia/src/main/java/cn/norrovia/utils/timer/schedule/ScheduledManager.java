/*
 * Schedules trigger jobs as one-shot tasks on a single daemon thread. schedule computes the delay
 * until the trigger's start time and keeps the resulting future under the trigger's name. cancel
 * drops every future kept under a name. Jobs run one at a time, so a long job delays the ones
 * after it.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs each trigger's job once at its start time on a background thread.
 */
public class ScheduledManager {
    private static ScheduledManager instance;

    /**
     * One daemon thread, so pending jobs never keep the JVM alive and no two jobs overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ScheduledManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Futures are kept per trigger name. Several triggers may share a name, and cancel then stops
     * them all together.
     */
    private final HashMap<String, List<ScheduledFuture<?>>> pendingMap = new HashMap<>();

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        List<ScheduledFuture<?>> pending = pendingMap.get(trigger.getName());
        if (pending == null) {
            pending = new ArrayList<>();
            pendingMap.put(trigger.getName(), pending);
        }
        for (Iterator<ScheduledFuture<?>> it = pending.iterator(); it.hasNext(); ) {
            // Finished futures are pruned on each schedule call so the list for a reused name does
            // not keep growing.
            if (it.next().isDone()) it.remove();
        }
        // A start time in the past gives a negative delay. That delay is clamped to 0, so the job
        // runs at once.
        long delay = trigger.getStartTime().getTime() - System.currentTimeMillis();
        pending.add(executor.schedule(new Runnable() {
            @Override
            public void run() {
                trigger.getJob().execute(trigger);
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS));
    }

    /**
     * Drops the pending jobs of that name; one already running finishes.
     */
    public synchronized void cancel(String name) {
        List<ScheduledFuture<?>> pending = pendingMap.remove(name);
        if (pending != null) {
            for (ScheduledFuture<?> future : pending) {
                future.cancel(false);
            }
        }
    }
}
