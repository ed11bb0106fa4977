/*
 * Collects a phone number and a six-digit SMS code before a password reset. A phone can be preset
 * from the intent. Watchers and listeners, in separate classes, call updateInputState and
 * updateVerifyButtonState to toggle the delete icons and buttons. sendVerifyCode posts the phone
 * to the SMS endpoint, and checkVerifyCode posts the phone with the code, each behind a
 * non-cancellable loading dialog. The resend countdown is kept in countDown, which
 * registerNetworkReceiver reduces once a second through CountDownHandler and updateInputState
 * reads to leave the send button alone while it runs.
 */
package com.calmevex.student4.ui.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.FormatEditText;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SmsVerifyActivity extends BaseAdaptActivity {
    /**
     * In every check here the phone is read through getPhoneText, not getText.
     */
    FormatEditText phoneInput;
    private ImageView phoneDeleteButton;
    EditText verifyCodeInput;
    private ImageView verifyCodeDeleteButton;
    private TextView sendCodeButton;
    private TextView verifyButton;
    private TextWatcher phoneWatcher;
    private TextWatcher verifyCodeWatcher;
    private TitleBar titleBar;
    private ImageView leftButton;
    private ScrollView scrollRoot;
    /**
     * 60 means idle, 1 to 59 mean counting, and each tick lowers it by one until it resets to 60.
     */
    private int countDown = 60;
    private OnKeyboardListener keyboardListener;
    LoadingDialog loadingDialog;
    /**
     * The intent extra may replace this with null, which TextUtils.isEmpty below handles.
     */
    private String presetPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        initViews();
        bindListeners();
        // The keyboard listener is created here but registered in onResume.
        keyboardListener = new SmsKeyboardListener(this);
        AppUtils.toggleSoftInputDelayed(this);
        // The preset phone is set after the watchers are attached, so they receive it like typed
        // input.
        presetPhone = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(presetPhone)) {
            phoneInput.setText(presetPhone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).keyboardEnable(true).setOnKeyboardListener(keyboardListener).init();
    }

    private void initViews() {
        scrollRoot = findViewById(R.id.svRoot);
        phoneInput = findViewById(R.id.etPhone);
        phoneDeleteButton = findViewById(R.id.ivDelete);
        verifyCodeInput = findViewById(R.id.etVerifyCode);
        verifyCodeDeleteButton = findViewById(R.id.ivVerifyCodeDelete);
        sendCodeButton = findViewById(R.id.tvSendCode);
        verifyButton = findViewById(R.id.tvVerify);
        titleBar = findViewById(R.id.sms_tbTitle);
        leftButton = titleBar.getLeftButton();
        // Both buttons stay disabled until the input checks enable them.
        sendCodeButton.setEnabled(false);
        verifyButton.setEnabled(false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!TabletUtil.isTablet()) {
            titleBar.setTitle(R.string.password_sms_verify);
        }
        findViewById(R.id.rlBackground).setOnClickListener(new SmsShowKeyboardListener(this));
    }

    private void bindListeners() {
        phoneWatcher = new SmsPhoneWatcher(this);
        verifyCodeWatcher = new SmsCodeWatcher(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        phoneInput.setOnFocusChangeListener(new SmsPhoneFocusListener(this));
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
        phoneDeleteButton.setOnClickListener(new SmsClearPhoneListener(this));
        verifyCodeDeleteButton.setOnClickListener(new SmsClearCodeListener(this));
        sendCodeButton.setOnClickListener(new SmsRetryListener(this));
        verifyButton.setOnClickListener(new SmsSubmitListener(this));
        leftButton.setOnClickListener(new SmsVerifyBackListener(this));
    }

    final void updateInputState() {
        // the send button is left alone while the countdown is running
        if (countDown > 0 && countDown < 60) {
            return;
        }
        // Because of the early return, the delete icons also keep their state during the
        // countdown. At countDown 45 none of this runs; at 60 it does.
        String phone = phoneInput.getPhoneText();
        if (TextUtils.isEmpty(phone)) {
            phoneDeleteButton.setVisibility(View.GONE);
        } else {
            phoneDeleteButton.setVisibility(View.VISIBLE);
        }

        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCodeDeleteButton.setVisibility(View.GONE);
        } else {
            verifyCodeDeleteButton.setVisibility(View.VISIBLE);
        }

        // Sending is allowed only for an eleven-digit phone starting with 1.
        if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setEnabled(true);
        }
    }

    final void updateVerifyButtonState() {
        String phone = phoneInput.getPhoneText();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        // Both values must be valid. For example, "12345678901" with "123456" enables the button,
        // while the same phone with "12345" does not.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode) || !isValidPhone(phone) || !isValidCode
                (verifyCode)) {
            verifyButton.setEnabled(false);
        } else {
            verifyButton.setEnabled(true);
        }
    }

    // message 11 advances the resend countdown by one second
    private static class CountDownHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while ticks are queued. A tick that
         * arrives after that is ignored.
         */
        private final WeakReference<SmsVerifyActivity> activityRef;

        public CountDownHandler(SmsVerifyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsVerifyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 11) {
                activity.registerNetworkReceiver();
            }
        }
    }

    /**
     * The handler is created with this instance when the activity is constructed.
     */
    private CountDownHandler handler = new CountDownHandler(this);

    /**
     * Each tick shows the current value, then decrements. Starting from 60, the label reads 60
     * down to 1 over about a minute. The tick that shows 1 drops the count to 0, which resets it
     * to 60, re-enables the button and restores the "get code" text.
     */
    public void registerNetworkReceiver() {
        sendCodeButton.setText(getString(R.string.login_count_down, countDown));
        sendCodeButton.setEnabled(false);
        countDown--;
        if (countDown <= 0) {
            countDown = 60;
            // Pending ticks are removed so that a second chain cannot keep counting.
            handler.removeMessages(11);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.login_get_code);
        } else {
            // The next tick is scheduled one second later.
            handler.sendEmptyMessageDelayed(11, 1000);
        }
    }

    final void sendVerifyCode() {
        try {
            // The dialog cannot be cancelled by the user, so it has to be closed by the request
            // callback, or below when the phone is refused.
            loadingDialog.show();
            String phone = phoneInput.getPhoneText();
            if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                ToastUtils.showImageToastById(R.string.login_toast_right_phone, R.drawable.login_icon_tip);
                loadingDialog.dismiss();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("type", "1");
            jsonObject.put("mode", 0);
            // The request is tied to the activity's lifecycle through AutoDispose, and
            // SmsVerifyCallback receives the result.
            ApiClient.getInstance().create(ApiService.class)
                    .sendSmsCode(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.<BaseBean>ioToMain())
                    .as(AutoDispose.<BaseBean>autoDisposable(AndroidLifecycleScopeProvider.from(SmsVerifyActivity
                            .this)))
                    .subscribe(new SmsVerifyCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void checkVerifyCode() {
        try {
            loadingDialog.show();
            // Unlike sendVerifyCode, nothing is validated here. The phone and code go as entered,
            // and the same values are handed to SmsCodeRequestCallback.
            JSONObject jsonObject = new JSONObject();
            String phone = phoneInput.getPhoneText();
            String code = verifyCodeInput.getText().toString().trim();
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);
            ApiClient.getInstance().create(ApiService.class)
                    .checkSmsCode(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.<BaseBean>ioToMain())
                    .as(AutoDispose.<BaseBean>autoDisposable(AndroidLifecycleScopeProvider.from(SmsVerifyActivity
                            .this)))
                    .subscribe(new SmsCodeRequestCallback(this, phone, code));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final boolean isValidPhone(String phone) {
        // This needs exactly eleven digits starting with 1. "12345678901" passes, while
        // "1234567890" (ten digits) and "22345678901" fail.
        Pattern pattern = Pattern.compile("^1\\d{10}");
        Matcher match = pattern.matcher(phone);
        return match.matches();
    }

    private boolean isValidCode(String verifyCode) {
        // This needs exactly six digits. "012345" passes and "12345a" fails.
        Pattern pattern = Pattern.compile("^[0-9]{6}");
        Matcher match = pattern.matcher(verifyCode);
        return match.matches();
    }

    /**
     * Same arithmetic as the reset screen: a screen of 2000 minus a keyboard of 800, a view of 900
     * and a navigation bar of 100 gives a top margin of 200. Negative results become 0. Vertical
     * centring is swapped for horizontal centring while the keyboard is shown, and
     * CENTER_IN_PARENT is added back when it hides.
     */
    final void adjustCenteredLayout(boolean isKeyBoardShow, int height) {
        int keyboardHeight = height;
        if (isKeyBoardShow) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            int topMargin = ScreenUtils.getScreenHeight() - keyboardHeight - scrollRoot.getHeight() - ScreenUtils
                    .getNavigationBarHeightFor(SmsVerifyActivity.this);
            if (topMargin < 0) {
                topMargin = 0;
            }
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, topMargin, 0, 0);
            scrollRoot.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollRoot.setLayoutParams(layoutParams);
        }
    }

    /**
     * The margin is capped at the verify_margin_top dimension. If that dimension is 150, a
     * computed 200 becomes 150. A negative result becomes 0. When the keyboard hides, the margin
     * returns to the dimension.
     */
    final void adjustTopMargin(boolean isKeyBoardShow, int height) {
        int keyboardHeight = height;
        if (isKeyBoardShow) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            int topMargin = ScreenUtils.getScreenHeight() - keyboardHeight - scrollRoot.getHeight() - ScreenUtils
                    .getNavigationBarHeightFor(SmsVerifyActivity.this);
            if (topMargin > getResources().getDimension(R.dimen.verify_margin_top)) {
                topMargin = (int) getResources().getDimension(R.dimen.verify_margin_top);
            }
            if (topMargin < 0) {
                topMargin = 0;
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
            scrollRoot.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.verify_margin_top), 0, 0);
            scrollRoot.setLayoutParams(layoutParams);
        }
    }
}
