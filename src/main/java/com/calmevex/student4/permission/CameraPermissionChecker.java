/*
 * Tests camera access by opening the default camera and writing its own parameters back; any
 * exception makes the answer false. When the camera object has a private mHasPermission field,
 * that field's value becomes the answer instead.
 */
package com.calmevex.student4.permission;

import android.hardware.Camera;

import app.log.Logger;

import java.lang.reflect.Field;

public class CameraPermissionChecker {
    public static boolean hasCameraPermission() {
        Camera myCamera = null;
        boolean canUse = true;

        try {
            myCamera = Camera.open();
            Camera.Parameters param = myCamera.getParameters();
            myCamera.setParameters(param);
            // Read the hidden permission flag when the device's Camera has one
            try {
                // getDeclaredField throws rather than returning null when the field is absent;
                // that case is logged and canUse stays true.
                Field field = myCamera.getClass().getDeclaredField("mHasPermission");
                if (field != null) {
                    field.setAccessible(true);
                    canUse = (boolean) field.get(myCamera);
                }
            } catch (NoSuchFieldException e) {
                Logger.log(e.getMessage(), new Object[0]);
            }

        } catch (Exception e) {
            canUse = false;
        }
        // Release runs whether or not the checks failed, provided open returned a camera.
        if (myCamera != null) {
            try {
                myCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return canUse;
    }
}
