/*
 * The work a trigger runs, called with the trigger that fired it.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

public interface Job {
    void execute(Trigger trigger);
}
