/*
 * Stand-in for the speech-scoring SDK (vendor JNI library, not served): the device licence
 * ("provision" file and serial number) is issued by the vendor's licence server. Like every
 * licence-server stand-in here, this one always refuses: it answers an error JSON with no
 * serialNumber and no provision.
 */
package com.tt.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class MyUtil {

    public static final String PROVISION_FILE_NAME = "skegn.provision";

    /** request: {"appKey":..,"secretKey":..}. Answers {"errId":..,"error":..}: no licence is issued. */
    public static String getSerialNumber(Context context, String request) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("errId", 20001);
            answer.put("error", "licence refused: the provision service is not available");
        } catch (JSONException ignored) {
        }
        return answer.toString();
    }

    /** Whether a provision file lies in the app's external files folder. */
    public static boolean isExistsProvisionFileInDD(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null && new File(dir, PROVISION_FILE_NAME).isFile();
    }
}
