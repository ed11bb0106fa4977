/*
 * Shows a dialog offering three ratings for a teacher, then posts the chosen grade for one class
 * schedule and hands the reply to EvaluateCallback. Callers must use setData and setRoom before
 * the first show, because onCreate reads userInfo while building the views and show reads isRoom
 * for its analytics event. Tapping confirm dismisses the dialog and starts the request, and the
 * callback later calls onEvaluated or onCancel on the listener. The close button and a missing
 * network call neither.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.entity.UserInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateDialog extends BaseDialog {

    public EvaluateDialog(@NonNull Context context, boolean bShowClose, EvaluateListener listener) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
        showClose = bShowClose;
        this.listener = listener;
    }

    private Context context;

    private LinearLayout contentLayout;

    private TextView titleView;

    private TextView badView;

    private TextView normalView;

    private TextView goodView;

    private TextView confirmView;

    private FrameLayout avatarLayout;

    private MultiShapeView portraitView;

    private ImageView closeView;

    private UserInfoBean userInfo;

    /**
     * Sent as classSchId in the request body, and stays 0 if setData was never called.
     */
    private int classSchId;

    /**
     * Selected grade, 1, 2 or 3 for the bad, normal and good options; starts at 3 to match
     * goodView being preselected in initViews.
     */
    private int grade = 3;

    private boolean isRoom = false;

    private boolean showClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tch_evaluate);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        Map<String, String> params = new HashMap<>();
        // The analytics key names the context and its value is the current user id, so isRoom true
        // sends page_room with the id and false sends page_course.
        if (isRoom) {
            params.put("page_room", String.valueOf(AppPrefs.getInstance().getUserId()));
        } else {
            params.put("page_course", String.valueOf(AppPrefs.getInstance().getUserId()));
        }
        AnalyticsTracker.trackEventWithParams(context, "page_appraise", params);
    }

    private void initViews() {
        contentLayout = findViewById(R.id.llContent);
        titleView = findViewById(R.id.tvTitle);
        badView = findViewById(R.id.tvBad);
        normalView = findViewById(R.id.tvNormal);
        goodView = findViewById(R.id.tvGood);
        confirmView = findViewById(R.id.tvConfirm);
        avatarLayout = findViewById(R.id.flAvatar);
        portraitView = findViewById(R.id.msvPortrait);
        closeView = findViewById(R.id.ivClose);

        // Selection state and grade are kept in step by hand: each option tap selects itself,
        // clears the other two and sets grade.
        badView.setSelected(false);
        normalView.setSelected(false);
        goodView.setSelected(true);

        badView.setOnClickListener(v -> {
            badView.setSelected(true);
            normalView.setSelected(false);
            goodView.setSelected(false);
            grade = 1;
        });

        normalView.setOnClickListener(v -> {
            badView.setSelected(false);
            normalView.setSelected(true);
            goodView.setSelected(false);
            grade = 2;
        });

        goodView.setOnClickListener(v -> {
            badView.setSelected(false);
            normalView.setSelected(false);
            goodView.setSelected(true);
            grade = 3;
        });

        confirmView.setOnClickListener(v -> {
            AnalyticsTracker.trackEvent(context, "btn_appraise_submit");
            // The dialog is dismissed before the request starts, and EvaluateCallback dismisses it
            // again when the reply arrives.
            dismiss();
            submitEvaluate(grade);
        });

        closeView.setOnClickListener(v -> {
            AnalyticsTracker.trackEvent(context, "btn_appraise_no");
            dismiss();
        });

        // showClose, fixed in the constructor, decides whether the close button appears at all.
        if (showClose) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }

        // Skipped when setData has not run before onCreate, which leaves the layout's own portrait
        // and title in place.
        if (null != userInfo) {
            ImageLoader.loadImageRgb565(context, portraitView, userInfo.getPortrait(), R.drawable.tch_portrait_default_icon);
            titleView.setText(context.getString(R.string.class_room_evaluate, userInfo.getTeacherName()));
        }
    }

    public void setRoom(boolean room) {
        isRoom = room;
    }

    public void setData(UserInfoBean userInfo, int classSchId) {
        this.userInfo = userInfo;
        this.classSchId = classSchId;
    }

    private void submitEvaluate(int grade) {
        // With no network only a toast is shown, and the listener hears nothing.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject();
            // The body is JSON holding classSchId and evaluateGrade; JSONObject.put can throw
            // JSONException, which the catch below prints.
            paramsJson.put("classSchId", classSchId);
            paramsJson.put("evaluateGrade", grade);
            ApiClient.getInstance().create(ApiService.class)
                    .evaluateClass(ApiClient.toRequestBody(paramsJson))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new EvaluateCallback(this, grade));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface EvaluateListener {
        /**
         * 评价已提交
         */
        void onEvaluated(int evaluateGrade);

        /**
         * 评价提交失败
         */
        void onCancel();

    }

    /**
     * Package-private so EvaluateCallback can call it; it may be null, which the callback checks
     * each time.
     */
    EvaluateListener listener;
}
