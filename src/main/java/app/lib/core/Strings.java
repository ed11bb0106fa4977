package app.lib.core;

import com.calmevex.student4.R;

/**
 * String ids used by the shared base classes.
 */
public class Strings {
    public static final int global_no_network = R.string.global_no_network;
    public static final int global_has_network = R.string.global_has_network;
}
