/*
 * Rescales a DisplayMetrics object so that the device's smallest screen side maps to a fixed
 * design width. init records the design width and, while enabled, picks a metrics object and
 * overwrites its density, densityDpi and scaledDensity. The three values are computed once, on the
 * first call, and cached in static fields. Later calls only reapply the cached values, so a
 * different designWidth passed after that does not change density.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

import app.log.Logger;

public class AutoSizeUtil {
    private static boolean enabled = true;
    private static float density;
    private static int densityDpi;
    private static boolean metricsFetched;
    public static float designWidth;
    private static float scaledDensity;
    private static int smallestWidth;
    private static Field tmpMetricsField;
    private static Point realSize = new Point();

    public static void init(Context context, Resources resources, float designW) {
        designWidth = designW;
        if (enabled) {
            applyMetrics(context, resolveMetrics(resources));
        }
    }

    /**
     * For resources whose class is MiuiResources or XResources, the private mTmpMetrics field is
     * read by reflection. The class check runs only on the first call; later calls reuse the
     * cached Field, or return null if it was never found.
     */
    private static DisplayMetrics readTmpMetrics(Resources resources) {
        DisplayMetrics obtainMetrics = null;
        if (!metricsFetched) {
            String simpleName = resources.getClass().getSimpleName();
            if ("MiuiResources".equals(simpleName) || "XResources".equals(simpleName)) {
                try {
                    tmpMetricsField = Resources.class.getDeclaredField("mTmpMetrics");
                    tmpMetricsField.setAccessible(true);
                    obtainMetrics = (DisplayMetrics) tmpMetricsField.get(resources);
                } catch (Exception ignored) {
                }
            }
            metricsFetched = true;
        } else if (tmpMetricsField == null) {
            return null;
        } else {
            try {
                obtainMetrics = (DisplayMetrics) tmpMetricsField.get(resources);
                return obtainMetrics;
            } catch (Exception e2) {
                return null;
            }
        }
        return obtainMetrics;
    }

    private static DisplayMetrics resolveMetrics(Resources resources) {
        DisplayMetrics metrics = readTmpMetrics(resources);
        // Falls back to the public display metrics when no temporary metrics object is available.
        return metrics == null ? resources.getDisplayMetrics() : metrics;
    }

    private static void applyMetrics(Context context, DisplayMetrics metrics) {
        if (density == 0.0f) {
            float d = metrics.density;
            float sd = metrics.scaledDensity;
            if (smallestWidth <= 0) {
                // The system metrics give a first smallest side. It is then replaced by the
                // smaller side of the real display size, which includes system decorations.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                if(widthPixels< heightPixels)
                    smallestWidth= widthPixels;
                else
                    smallestWidth= heightPixels;
                Logger.log("-------> AutoSizeUtil DisplayMetrics mSmallestW=" + smallestWidth, new Object[0]);
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);
                if(realSize.x< realSize.y)
                    smallestWidth= realSize.x;
                else
                    smallestWidth= realSize.y;
                Logger.log("-------> AutoSizeUtil getRealSize mSmallestW=" + smallestWidth, new Object[0]);
            }
            // Example: a 1080x2340 real size gives smallestWidth 1080. With designWidth 360,
            // density is 3.0 and densityDpi is 480, and a font ratio sd/d of 1.0 keeps
            // scaledDensity at 3.0.
            density= smallestWidth/designWidth;
            scaledDensity= sd/d * density;
            densityDpi = (int) (density* 160.0f);
        }
        metrics.density= density;
        metrics.densityDpi= densityDpi;
        metrics.scaledDensity= scaledDensity;
    }


}
