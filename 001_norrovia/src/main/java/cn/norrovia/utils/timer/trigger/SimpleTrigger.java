package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * Runs its job once, at its start time.
 */
public class SimpleTrigger extends Trigger {
    public SimpleTrigger(String name, Date startTime, Job job) {
        super(name, startTime, job);
    }
}
