package unnamed;

/**
 * <p>The data of the current session.</p>
 *
 */
public class Session {

    /**
     * The name of the user.
     */
    public static String userName;
}
