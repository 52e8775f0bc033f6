package cn.norrovia.events;

/**
 * An event as its listeners see it: the name it was dispatched under and its data.
 */
public class ULEvent {
    public String type;
    public Object data;
    boolean isStopped = false;

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Listeners after the current one are not called for this dispatch.
     */
    public void stopImmediatePropagation() {
        isStopped = true;
    }
}
