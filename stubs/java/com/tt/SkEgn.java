/*
 * Stand-in for the speech-scoring engine SDK (vendor JNI library, not served). The engine runs only
 * under the vendor's licence (app key, secret key, provision file), and none exists here: like the
 * licence registration (MyUtil), it refuses every engine, cloud or provision. skegn_new gives 0,
 * and the calls on an engine answer -1, so no session is ever scored.
 */
package com.tt;

import android.content.Context;

public class SkEgn {

    public static final int SKEGN_MESSAGE_TYPE_JSON = 1;

    public interface skegn_callback {
        int run(byte[] id, int type, byte[] message, int size);
    }

    /** Refused: no licence. */
    public static long skegn_new(String cfg, Context context) {
        return 0;
    }

    public static int skegn_start(long engine, String param, byte[] id, skegn_callback callback, Context context) {
        return -1;
    }

    public static int skegn_feed(long engine, byte[] data, int size) {
        return -1;
    }

    public static int skegn_stop(long engine) {
        return -1;
    }

    public static int skegn_delete(long engine) {
        return -1;
    }
}
