package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/** Runs its job once, at start. */
public class SimpleTrigger extends Trigger {

    public SimpleTrigger(String name, Date start, Job job) {
        super(name, start, job);
    }
}
