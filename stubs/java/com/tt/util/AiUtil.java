/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): app storage folders. */
package com.tt.util;

import android.content.Context;

import java.io.File;

public class AiUtil {

    /** The app's external files folder, or its internal one when no external storage is mounted. */
    public static String externalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
