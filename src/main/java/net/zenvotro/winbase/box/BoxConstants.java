package net.zenvotro.winbase.box;

/**
 * Values shared by the box (local content server on Wi-Fi) classes.
 */
public class BoxConstants {

    /** Box time when the box set no limit, or has not reported one; not above 0. */
    public static final long UNLIMITED_TIMEOUT = -1L;

    public static final String ACTION_GET_PHONE_NUMBER = "cyridex.net.zenvotro.action.BOX_GET_PHONE_NUMBER";

    public static final String EXTRA_NUMBER = "number";

    /** True while the box refuses more downloads because too many clients are connected. */
    public static volatile boolean sIsBoxMaxConnLimit = false;
}
