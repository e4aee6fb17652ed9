/*
 * Declares an empty interface with no methods for implementers.
 */
package event;

public interface EventTask {
}
