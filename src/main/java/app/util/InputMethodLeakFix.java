/*
 * Clears references that InputMethodManager and a Huawei window class keep to Views and
 * Activities, by reflection on private fields. clearLastServedView and clearHwActivityRefs act
 * only when Build.MANUFACTURER is HUAWEI. clearServedViews runs on any device and nulls only the
 * fields whose View belongs to the given context. Reflective failures inside the loops and try
 * blocks are caught, then printed or ignored.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.HashMap;

import com.base.app.AppContext;

public class InputMethodLeakFix {
    private static boolean enabled = true;
    private static Field lastServedViewField;

    /**
     * 清除InputMethodManager中引用的view，解决内存泄漏问题
     */
    public static void clearLastServedView() {
        String[] filedNamesNeedToClear;
        if (!"HUAWEI".equals(Build.MANUFACTURER)) {
            return;
        }
        if (!enabled) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Only mLastSrvView is cleared here, and it is set to null whichever view it holds.
        filedNamesNeedToClear = new String[]{"mLastSrvView"};
        for (String s : filedNamesNeedToClear) {
            try {
                // The Field is looked up once and cached statically. If the lookup throws, the
                // exception is printed and the next call tries again.
                if (lastServedViewField == null) {
                    lastServedViewField = imm.getClass().getDeclaredField(s);
                }
                if (lastServedViewField == null) {
                    enabled = false;
                }
                if (lastServedViewField != null) {
                    lastServedViewField.setAccessible(true);
                    lastServedViewField.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    @SuppressLint({"PrivateApi"})
    public static void clearHwActivityRefs(Activity activity) {
        try {
            if (!"HUAWEI".equals(Build.MANUFACTURER)) {
                return;
            }
            Class<?> clazz = Class.forName("android.app.HwChangeButtonWindowCtrl");
            if (clazz == null) {
                return;
            }
            Field field = clazz.getDeclaredField("mInstanceMap");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            HashMap oldM = ((HashMap) field.get(field.getType().newInstance()));
            HashMap newM = (HashMap) field.getType().newInstance();
            // Entries whose value's mActivity field is the given activity are left out of the
            // copy, so only the other entries are kept.
            for (Object obj : oldM.keySet()) {
                if (ReflectionUtil.getFieldValue(oldM.get(obj), "mActivity") != activity) {
                    newM.put(obj, oldM.get(obj));
                }
            }
            field.set(oldM, newM);
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }

    public static void clearServedViews(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Each of the four names is tried on its own. A name absent on this Android version
        // throws, and that name is skipped without stopping the loop.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"}) {
            try {
                Field declaredField = inputMethodManager.getClass().getDeclaredField(name);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object fieldVal = declaredField.get(inputMethodManager);
                // Only a View whose context is exactly this one is cleared, so views of other
                // contexts stay referenced.
                if (fieldVal != null && (fieldVal instanceof View) && ((View) fieldVal).getContext() == context) {
                    declaredField.set(inputMethodManager, null);
                }
            } catch (Exception e2) {
            }
        }
    }
}
