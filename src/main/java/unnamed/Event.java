package unnamed;

/**
 * <p>A global event delivered to the screens.</p>
 *
 */
public class Event {
}
