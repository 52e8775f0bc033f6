/*
 * Holds the fixed name, start time and job that ScheduledManager reads when it schedules a run.
 * The name is the key that cancel groups and stops runs by. SimpleTrigger adds nothing but a
 * public constructor.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * A named job and the time it runs at.
 */
public abstract class Trigger {
    private final String name;
    private final Date startTime;
    private final Job job;

    protected Trigger(String name, Date startTime, Job job) {
        this.name = name;
        this.startTime = startTime;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Job getJob() {
        return job;
    }
}
