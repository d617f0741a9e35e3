package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/** The work that a trigger runs at its start time. */
public interface Job {
    void execute(Trigger trigger);
}
