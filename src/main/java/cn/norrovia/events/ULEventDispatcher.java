/*
 * Keeps listeners per event name in a list sorted by priority. addEventListener inserts each new
 * listener after all existing ones of equal priority. dispatchEventWith copies the list under the
 * lock and runs the callbacks on the caller's thread, outside the lock.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Named events between the game and the SDK modules. Listeners run synchronously in ascending
 * priority, equal priorities in the order added, until one stops propagation.
 */
public class ULEventDispatcher {
    private static ULEventDispatcher instance;

    private final HashMap<String, List<Listener>> listeners = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public synchronized void addEventListener(String name, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.computeIfAbsent(name, k -> new ArrayList<>());
        int index = 0;
        // Using <= places the new listener after every one with equal priority: adding priority 0
        // to [0, 0, 5] inserts it at index 2.
        while (index < list.size() && list.get(index).priority <= priority) {
            index++;
        }
        list.add(index, new Listener(priority, callBack));
    }

    public void dispatchEventWith(String name, Object data) {
        List<Listener> list;
        synchronized (this) {
            // Because the list is copied, listeners added during a dispatch only take part from
            // the next one, and callbacks run without holding the lock. A name with no listeners
            // dispatches to nobody.
            list = new ArrayList<>(listeners.getOrDefault(name, new ArrayList<>()));
        }
        ULEvent event = new ULEvent(data);
        for (Listener listener : list) {
            listener.callBack.callEvent(event);
            // Checked after each callback, so the listener that calls stopImmediatePropagation
            // still finishes, and the listeners after it do not run.
            if (event.stopped) {
                break;
            }
        }
    }
}
