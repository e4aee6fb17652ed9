/*
 * Declares an empty interface that requires no methods at all.
 */
package event;

public interface EventScheduler {
}
