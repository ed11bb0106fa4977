/*
 * Shows short messages centered on screen, built from the shared common_toast_layout with its text
 * view and image view. Text and long toasts hide the image, image toasts show it, and all of these
 * are displayed through DToast. showSystemToast uses the platform Toast instead. The ById variants
 * resolve the string through AppContext.get() before delegating.
 */
package app.util;

import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dovar.dtoast.DToast;
import com.base.app.AppContext;
import com.base.app.Ids;
import com.base.app.Layouts;

/**
 * 弹出提示工具类
 */
public class ToastUtils {

    /**
     * Does nothing; the application argument is neither used nor stored.
     */
    public static void init(Application application) {
    }

    /**
     * 弹出提示
     */
    public static void showToastById(@StringRes int msgId) {
        showToast(AppContext.get().getString(msgId));
    }

    /**
     * 弹出提示
     */
    public static void showToast(String text) {
        // A new view is inflated on every call, so no two toasts share views.
        View view = View.inflate(AppContext.get(), Layouts.common_toast_layout, null);
        ImageView ivToast = view.findViewById(Ids.ivToast);
        TextView tvToast = view.findViewById(Ids.tvToast);
        ivToast.setVisibility(View.GONE);
        tvToast.setText(text);
        // show() uses the short duration; image and long toasts call showLong.
        DToast.make(AppContext.get())
                .setView(view)
                .setGravity(Gravity.CENTER)
                .show();
    }


    /**
     * 显示图片Toast
     *
     * @param msgId      文字ID
     * @param resImageId 资源图片ID
     */
    public static void showImageToastById(@StringRes int msgId, @DrawableRes int resImageId) {
        showImageToast(AppContext.get().getString(msgId), resImageId);
    }

    /**
     * 显示图片Toast
     *
     * @param msg        文字
     * @param resImageId 资源图片ID
     */
    public static void showImageToast(String msg, @DrawableRes int resImageId) {
        View view = View.inflate(AppContext.get(), Layouts.common_toast_layout, null);
        TextView tvToast = view.findViewById(Ids.tvToast);
        tvToast.setText(msg);
        // The image view is made visible here, whereas the text-only methods set it to GONE.
        view.findViewById(Ids.ivToast).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(Ids.ivToast)).setImageResource(resImageId);
        DToast.make(AppContext.get())
                .setView(view)
                .setGravity(Gravity.CENTER)
                .showLong();
    }

    /**
     * 弹出较长时间提示
     */
    public static void showLongToastById(@StringRes int msgId) {
        showLongToast(AppContext.get().getString(msgId));
    }

    /**
     * 弹出较长时间提示
     */
    public static void showLongToast(String text) {
        View view = View.inflate(AppContext.get(), Layouts.common_toast_layout, null);
        ImageView ivToast = view.findViewById(Ids.ivToast);
        TextView tvToast = view.findViewById(Ids.tvToast);
        ivToast.setVisibility(View.GONE);
        tvToast.setText(text);
        DToast.make(AppContext.get())
                .setView(view)
                .setGravity(Gravity.CENTER)
                .showLong();
    }


    /**
     * 弹出系统Toast提示,在某些特殊情况无法使用内部Toast工具类，避免程序错误
     */
    public static void showSystemToast(String text) {
        LayoutInflater inflater = LayoutInflater.from(AppContext.get());
        View layout = inflater.inflate(Layouts.common_toast_layout, null);
        ImageView ivToast = layout.findViewById(Ids.ivToast);
        ivToast.setVisibility(View.GONE);
        TextView textView = (TextView) layout.findViewById(Ids.tvToast);
        // Removes any compound drawables so that only the text shows.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        Toast ts = new Toast(AppContext.get());
        ts.setGravity(Gravity.CENTER, 0, 0);
        // A platform toast with a custom view, always long and centered.
        ts.setDuration(Toast.LENGTH_LONG);
        ts.setView(layout);
        ts.show();
    }


    /**
     * 弹出技术人员调试字段
     */
    public static void showDebugToast(String text) {
        // Prefixes the text and shows it only when AppContext.debug is true; otherwise nothing
        // happens.
        if (AppContext.debug) {
            ToastUtils.showToast("[调试模式]" + text);
        }
    }
}
