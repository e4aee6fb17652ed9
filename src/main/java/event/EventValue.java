/*
 * Immutable value holding an event's optional code, payload and priority. The constructor rejects
 * a null payload or priority, so equals, hashCode and toString can use them directly.
 */
package event;

import com.google.android.datatransport.Priority;

final class EventValue extends Event {

    private final Integer code;
    private final Object payload;
    private final Priority priority;

    EventValue(Integer code, Object payload, Priority priority) {
        this.code = code;
        // A null payload throws here; a null code is allowed.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares with any Event through its getters, not only with EventValue. A null code
        // matches only another null code.
        if (o instanceof Event) {
            Event that = (Event) o;
            return (code == null ? that.getCode() == null : code.equals(that.getCode()))
                    && payload.equals(that.getPayload())
                    && priority.equals(that.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields with 1000003. A null code counts as 0, so equal events give equal
        // hashes.
        return (((code == null ? 0 : code.hashCode()) ^ 1000003) * 1000003 ^ payload.hashCode()) * 1000003
                ^ priority.hashCode();
    }

    @Override
    public String toString() {
        return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + "}";
    }

}
