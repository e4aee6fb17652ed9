package event;

import com.google.android.datatransport.Priority;

/**
 * An event holding an optional code, a payload and a priority.
 */
public abstract class Event {

    /**
     * Creates an event without a code and with the default priority.
     */
    public static Event of(Object payload) {
        // The code is null and the priority is DEFAULT. A null payload throws
        // NullPointerException.
        return new EventValue(null, payload, Priority.DEFAULT);
    }

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();

}
