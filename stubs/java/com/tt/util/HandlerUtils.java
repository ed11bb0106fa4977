/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): main-thread handlers. */
package com.tt.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerUtils {

    private static final HandlerUtils INSTANCE = new HandlerUtils();

    public interface HandlerDispose {
        void handleMessage(Message msg);
    }

    public static HandlerUtils getInstance() {
        return INSTANCE;
    }

    /** A handler on the main looper that passes each message to dispose. */
    public Handler getUIHandlerCB(final HandlerDispose dispose) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (dispose != null) {
                    dispose.handleMessage(msg);
                }
            }
        };
    }
}
