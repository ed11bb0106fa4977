package app.util;

import app.lib.core.util.ActivityStack;

/**
 * 退出应用前的清理
 */
public class ExitHelper {

    /**
     * Finishes every open activity; the caller ends the process afterwards.
     */
    public static void cleanUp() {
        ActivityStack.finishAll();
    }
}
