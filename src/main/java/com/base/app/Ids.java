package com.base.app;

import com.calmevex.student4.R;

/**
 * View ids used by the shared utilities.
 */
public class Ids {
    public static final int ivToast = R.id.ivToast;
    public static final int tvToast = R.id.tvToast;
}
