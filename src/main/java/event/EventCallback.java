/*
 * Declares an empty interface: implementers take on no methods.
 */
package event;

public interface EventCallback {
}
