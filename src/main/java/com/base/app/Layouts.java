package com.base.app;

import com.calmevex.student4.R;

/**
 * Layout ids used by the shared utilities.
 */
public class Layouts {
    public static final int common_toast_layout = R.layout.common_toast_layout;
}
