/*
 * Runs named jobs once at their triggers' start times on a single daemon timer thread. Each task
 * not yet run is kept in a map by its name, so cancel can drop it; schedule, cancel and a task's
 * own removal all lock the manager.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs each scheduled trigger's job at its start time on a background timer thread. A pending
 * trigger can be dropped by its name.
 */
public class ScheduledManager {
    private static ScheduledManager instance;

    private final Timer timer = new Timer("ScheduledManager", true);
    private final HashMap<String, TimerTask> pending = new HashMap<>();

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    // Two-argument remove drops the entry only while it still maps to this task,
                    // so a newer task scheduled under the same name stays cancellable.
                    pending.remove(trigger.getName(), this);
                }
                trigger.getJob().execute(trigger);
            }
        };
        pending.put(trigger.getName(), task);
        timer.schedule(task, trigger.getStartTime());
    }

    public synchronized void cancel(String name) {
        TimerTask task = pending.remove(name);
        if (task != null) {
            task.cancel();
        }
    }
}
