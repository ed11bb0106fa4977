/*
 * Declares native methods implemented in the "encrypt" library, which the static block loads when
 * the class is initialized, before any native call.
 */
package com.calmevex.encrypt;

import android.content.Context;

public class EncryptUtils {

    static {
        System.loadLibrary("encrypt");
    }

    public native boolean checkSha1(Context context);

    public native String encryptString(String data);

    public native String getSignaturesSha1(Context context);

    public native String getToken(Context context, String data);
}
