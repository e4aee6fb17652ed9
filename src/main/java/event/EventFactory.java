package event;

/**
 * This interface has a single method, so a lambda can implement it.
 */
public interface EventFactory {

	/**
	 * Creates a task for the given name and class.
	 */
	EventTask create(String name, Class clazz, EventCallback callback, EventScheduler scheduler);

}
