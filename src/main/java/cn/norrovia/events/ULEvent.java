package cn.norrovia.events;

/**
 * One dispatch of a named event: its data, and a flag that stops the listeners after the current
 * one.
 */
public class ULEvent {
    public final Object data;
    boolean stopped = false;

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }

    ULEvent(Object data) {
        this.data = data;
    }

    public void stopImmediatePropagation() {
        stopped = true;
    }
}
