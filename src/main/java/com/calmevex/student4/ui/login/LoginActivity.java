/*
 * Login screen that signs a user in by phone plus SMS code (loginMode 1, the default) or by phone
 * plus password (loginMode 0), with tab clicks copying the typed number between the two forms.
 * Package-visible refresh methods toggle the clear icons and enable the login and send-code
 * buttons from regex checks. Pressing login first requests version info when no updateInfo came
 * with the intent; otherwise doLogin copies the active number into the shared phone field and
 * posts the matching request. The no-network, timeout and connection-error dialogs retry by flag:
 * 1 for the version request, 2 for SMS login, 3 for password login. A weakly held Handler drives
 * the one-second send-code countdown.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.LoginTypeBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.SignUtils;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.update.UpdatePresenter;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.NetDetectManager;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.FormatEditText;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.ServerSwitchDialog;
import com.calmevex.student4.widget.UserTypeDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends PermissionBaseActivity implements UpdatePresenter.UpdateListener {

    /**
     * Update info taken from the launching intent. While null, the login button requests version
     * info instead of logging in. When set, it is forwarded to whichever activity follows a
     * successful login.
     */
    UpdateInfoBean updateInfo;
    /**
     * Created only when a forced update is shown, so onDestroy and onNetworkStateChanged skip it
     * while null.
     */
    UpdatePresenter updateChecker;
    /**
     * Seconds left on the send-code countdown. 60 means idle and 1 to 59 mean a countdown is
     * running, which refreshSmsViews checks before touching the button.
     */
    private int countDown = 60;

    FormatEditText psPhoneEditText;
    EditText passwordEditText;
    private ImageView psPhoneClearView;
    private ImageView psPasswordClearView;

    private TextWatcher psPhoneTextWatcher;
    private TextWatcher passwordTextWatcher;

    RelativeLayout smsLoginLayout;
    RelativeLayout passwordLoginLayout;

    private TextView smsLoginTab;
    private TextView passwordLoginTab;
    private TextView forgetPasswordText;

    private LoadingDialog loadingDialog;
    private ConfirmDialog timeoutDialog;
    private ConfirmDialog connectErrorDialog;

    private RelativeLayout rootLayout;
    private RelativeLayout backgroundLayout;

    private ImageView passwordEyeView;
    FormatEditText phoneEditText;
    EditText smsEditText;
    private ImageView phoneClearView;
    private ImageView smsClearView;

    private TextView sendSmsButton;
    private TextView loginButton;

    private TextWatcher phoneTextWatcher;
    private TextWatcher smsTextWatcher;

    private TextView serviceText;
    private TextView privacyText;

    /**
     * Posts message 10 once a second to step the countdown.
     */
    private LoginHandler handler = new LoginHandler(this);

    /**
     * Cleared by initUpdateInfo when a forced update is shown, which also skips the delayed
     * soft-input toggle.
     */
    public boolean canProceed = true;

    private boolean passwordVisible = false;
    private OnKeyboardListener keyboardListener;

    /**
     * Start of the current one-second tap window for onLogoTapped; it moves only when a new window
     * starts, not on every tap.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    /**
     * 1 selects SMS login and 0 password login; read by doLogin and by the login analytics event.
     */
    int loginMode = 1;
    /**
     * Number captured by doLogin and read by both login requests, requestLoginWithType and
     * onLoginSuccess. A retry dialog therefore resends the number captured at the last doLogin,
     * not the current field text.
     */
    String phone;

    /**
     * Timeout callback for the NetDetectManager singleton; created once in initListeners and
     * unregistered in onDestroy.
     */
    public NetDetectManager.NetDetectCallback timeoutListener;

    /**
     * 刷新密码登录模式下清除按钮显示
     */
    final void refreshPsClearButtons() {
        if (TextUtils.isEmpty(psPhoneEditText.getPhoneText())) {
            psPhoneClearView.setVisibility(View.GONE);
        } else {
            psPhoneClearView.setVisibility(View.VISIBLE);
        }
        
        // Trimmed, so a password made only of spaces counts as empty and hides the clear icon.
        if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            psPasswordClearView.setVisibility(View.GONE);
        } else {
            psPasswordClearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新短信登录模式下登录按钮状态
     */
    final void refreshSmsLoginButton() {
        String phone = phoneEditText.getPhoneText();
        String smsCode = smsEditText.getText().toString().trim();
        // All checks must pass. For example, a valid 11-digit number with code "12345" still
        // disables the button, because the code needs at least six digits.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || !isValidPhone(phone) || !isValidSmsCode(smsCode)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * 刷新密码登录模式下登录按钮状态
     */
    final void refreshPasswordLoginButton() {
        String phone = psPhoneEditText.getPhoneText();
        String password = passwordEditText.getText().toString().trim();
        // The trimmed password must be 6 to 20 ASCII letters or digits: "abc12" keeps the button
        // disabled, while "abc123" enables it when the number is valid.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || !isValidPhone(phone) || !isValidPassword(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * 刷新发送验证码按钮状态及清除按钮显示，倒计时期间不刷新
     */
    final void refreshSmsViews() {
        // Countdown running (1 to 59): return early, so the button keeps its timer text and
        // disabled state and neither clear icon is updated.
        if (countDown > 0 && countDown < 60) {
            return;
        }
        String phone = phoneEditText.getPhoneText();
        if (TextUtils.isEmpty(phone)) {
            phoneClearView.setVisibility(View.GONE);
        } else {
            phoneClearView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(smsEditText.getText().toString().trim())) {
            smsClearView.setVisibility(View.GONE);
        } else {
            smsClearView.setVisibility(View.VISIBLE);
        }
        // The send-code button depends only on the number, not on the code field.
        if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
            sendSmsButton.setEnabled(false);
        } else {
            sendSmsButton.setEnabled(true);
        }
    }

    /**
     * 初始化服务协议与隐私政策点击事件
     */
    private void initServiceAndPrivacy() {
        // Service text opens through OpenH5ClickListener and privacy text through
        // H5OpenClickListener; both receive this activity.
        serviceText.setOnClickListener(new OpenH5ClickListener(this));
        privacyText.setOnClickListener(new H5OpenClickListener(this));
    }

    /**
     * 请求版本信息接口
     */
    private void loginByAuthCode() {
        // Offline: show retry dialog flag 1, whose button calls this method again.
        if (!AppUtils.isNetworkAvailable()) {
            showNoNetworkDialog(1);
            return;
        }
        // showLoading ignores an already visible dialog, so a later login request that calls it
        // again does no harm.
        showLoading();
        // Sends constant 8 with this app's version code; GetVersionObserver gets the result.
        // AutoDispose binds the subscription to this activity's lifecycle scope so it is disposed
        // at the matching end event. This method sends no login request of its own.
        ApiClient.getInstance().create(ApiService.class)
                .getVersion(8, AppUtils.getAppVersionCode(this))
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new GetVersionObserver(this));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backgroundLayout = findViewById(R.id.rlBackground);
        rootLayout = findViewById(R.id.rlRootContainer);
        phoneEditText = findViewById(R.id.etPhone);
        smsEditText = findViewById(R.id.etSMS);
        sendSmsButton = findViewById(R.id.tvSendSMS);
        loginButton = findViewById(R.id.tvLogin);
        phoneClearView = findViewById(R.id.ivDelete);
        smsClearView = findViewById(R.id.ivSMSDelete);
        passwordLoginLayout = findViewById(R.id.rlPasswordLogin);
        smsLoginLayout = findViewById(R.id.rlSmsLogin);
        smsLoginTab = findViewById(R.id.sms_code_login);
        passwordLoginTab = findViewById(R.id.password_login);
        psPhoneEditText = findViewById(R.id.etPsPhone);
        passwordEditText = findViewById(R.id.etPassword);
        psPhoneClearView = findViewById(R.id.ivPhoneDelete);
        psPasswordClearView = findViewById(R.id.ivPsDelete);
        forgetPasswordText = findViewById(R.id.et_forget_password);
        // Both buttons start disabled; the refresh methods or the saved-number prefill below
        // enable them.
        loginButton.setEnabled(false);
        sendSmsButton.setEnabled(false);
        passwordEyeView = findViewById(R.id.ivEye);
        serviceText = findViewById(R.id.tvService);
        privacyText = findViewById(R.id.tvPrivate);
        // Non-cancelable, so neither back nor an outside tap can close it while a request runs.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // 已保存手机号时预填两种登录方式的手机号输入框
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getPhone())) {
            // Both forms get the saved number. Focus ends on phoneEditText because its
            // requestFocus comes last. The send-code button is enabled here without running
            // isValidPhone on the saved value.
            psPhoneEditText.setText(AppPrefs.getInstance().getPhone());
            psPhoneClearView.setVisibility(View.VISIBLE);
            psPhoneEditText.requestFocus();
            phoneEditText.setText(AppPrefs.getInstance().getPhone());
            phoneClearView.setVisibility(View.VISIBLE);
            sendSmsButton.setEnabled(true);
            phoneEditText.requestFocus();
        }

        // Each logo tap feeds the multi-tap counter in onLogoTapped.
        findViewById(R.id.ivLogo).setOnClickListener(v -> {
            onLogoTapped();
        });
    }

    /**
     * 初始化控件监听
     */
    private void initListeners() {
        // 根布局点击：隐藏软键盘
        View.OnClickListener rootClickListener = v -> {
            // Making the root focusable in touch mode gives cleared focus somewhere to land, so
            // clearFocus does not pass focus straight to another edit text; it is switched off
            // again at the end.
            rootLayout.setFocusableInTouchMode(true);
            if (psPhoneEditText.hasFocus()) {
                psPhoneEditText.clearFocus();
                AppUtils.hideSoftInputNow(this, psPhoneEditText);
            }
            if (passwordEditText.hasFocus()) {
                passwordEditText.clearFocus();
                AppUtils.hideSoftInputNow(this, passwordEditText);
            }
            if (phoneEditText.hasFocus()) {
                phoneEditText.clearFocus();
                AppUtils.hideSoftInputNow(this, phoneEditText);
            }
            if (smsEditText.hasFocus()) {
                smsEditText.clearFocus();
                AppUtils.hideSoftInputNow(this, smsEditText);
            }
            rootLayout.setFocusableInTouchMode(false);
        };
        rootLayout.setOnClickListener(rootClickListener);
        // The background shares the listener, so a tap on either layout hides the keyboard.
        backgroundLayout.setOnClickListener(rootClickListener);

        // 初始化输入框监听器
        phoneTextWatcher = new LoginFieldWatcherOne(this);
        // Each watcher gets this activity. The references are kept in fields so onDestroy can
        // remove the same instances.
        smsTextWatcher = new LoginFieldWatcherTwo(this);
        psPhoneTextWatcher = new LoginFieldWatcherThree(this);
        passwordTextWatcher = new LoginFieldWatcherFour(this);

        // 短信登录手机号输入框
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        // On losing focus, an empty or invalid number shows a hint toast; focus moves on
        // regardless.
        phoneEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String phone = phoneEditText.getPhoneText();
                if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                    ToastUtils.showImageToastById(R.string.login_toast_right_phone,
                            R.drawable.login_icon_tip);
                }
            }
        });

        // 密码登录手机号输入框
        psPhoneEditText.addTextChangedListener(psPhoneTextWatcher);
        // Same check as the SMS form, applied to the password form's number.
        psPhoneEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String phone = psPhoneEditText.getPhoneText();
                if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                    ToastUtils.showImageToastById(R.string.login_toast_right_phone,
                            R.drawable.login_icon_tip);
                }
            }
        });

        // 短信验证码输入框
        smsEditText.addTextChangedListener(smsTextWatcher);
        // 密码输入框
        passwordEditText.addTextChangedListener(passwordTextWatcher);

        // 调试环境预填验证码
        if (AppConfig.isDebugMode()) {
            // Debug builds prefill the code field with a fixed value.
            smsEditText.setText("601920");
        }

        // 短信登录手机号清除按钮
        phoneClearView.setOnClickListener(v -> phoneEditText.setText(""));

        // 短信验证码清除按钮
        smsClearView.setOnClickListener(v -> {
            // Clearing and then refocusing keeps the keyboard on this field.
            smsEditText.setText("");
            smsEditText.requestFocus();
        });

        // 密码登录手机号清除按钮
        psPhoneClearView.setOnClickListener(v -> {
            psPhoneEditText.setText("");
            psPhoneEditText.requestFocus();
        });

        // 密码登录密码清除按钮
        psPasswordClearView.setOnClickListener(v -> {
            passwordEditText.setText("");
            passwordEditText.requestFocus();
        });

        // 切换短信登录模式
        smsLoginTab.setOnClickListener(v -> {
            // Copies the raw text (getText, not getPhoneText) from the password form when it holds
            // a number, overwriting the SMS form's number, and puts the cursor at the end.
            loginMode = 1;
            smsLoginLayout.setVisibility(View.VISIBLE);
            passwordLoginLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(psPhoneEditText.getPhoneText())) {
                phoneEditText.setText(psPhoneEditText.getText());
                phoneEditText.setSelection(psPhoneEditText.getText().length());
            }
        });

        // 切换密码登录模式
        passwordLoginTab.setOnClickListener(v -> {
            // Focus moves to the password form's number field first. Its number is then replaced
            // by the SMS form's one when that is non-empty.
            loginMode = 0;
            smsLoginLayout.setVisibility(View.GONE);
            passwordLoginLayout.setVisibility(View.VISIBLE);
            if (!psPhoneEditText.hasFocus()) {
                psPhoneEditText.requestFocus();
            }
            if (!TextUtils.isEmpty(phoneEditText.getPhoneText())) {
                psPhoneEditText.setText(phoneEditText.getText());
                psPhoneEditText.setSelection(phoneEditText.getText().length());
            }
        });

        // 忘记密码跳转短信验证页
        forgetPasswordText.setOnClickListener(v -> {
            // Passes the password form's number, possibly empty, as phoneNumber.
            Intent intent = new Intent(this, SmsVerifyActivity.class);
            intent.putExtra("phoneNumber", psPhoneEditText.getPhoneText());
            startActivity(intent);
        });

        // 登录按钮点击：先埋点再登录
        loginButton.setOnClickListener(v -> {
            // Tracks btn_login with loginWay "pwd" for mode 0 and "mes" otherwise, before any
            // request is made.
            Map<String, String> trackParams = new HashMap<>();
            trackParams.put("loginWay", loginMode == 0 ? "pwd" : "mes");
            AnalyticsTracker.trackEvent(this, "btn_login", trackParams);

            // 无更新信息时先请求版本信息，否则直接登录
            if (updateInfo == null) {
                // Only doLogin reads the form fields into phone; this path goes through the
                // version request first.
                loginByAuthCode();
            } else {
                doLogin();
            }
        });

        // 发送短信验证码按钮
        sendSmsButton.setOnClickListener(v -> requestSmsCode());

        // 密码可见/隐藏切换
        passwordEyeView.setOnClickListener(v -> {
            // Focus first so the keyboard stays on the password field while the view mode changes.
            passwordEditText.requestFocus();
            if (!passwordVisible) {
                // 显示密码
                passwordEyeView.setSelected(true);
                passwordVisible = true;
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // After the transformation swap, the cursor is put back at the end of the text.
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            } else {
                // 隐藏密码
                passwordEyeView.setSelected(false);
                passwordVisible = false;
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            }
        });

        // 网络超时监听
        if (timeoutListener == null) {
            // Ignores index and error and tracks visit_timeout with the reported IP only.
            timeoutListener = (index, ip, error) -> {
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("IP", ip);
                AnalyticsTracker.trackEvent(LoginActivity.this, "visit_timeout", trackParams);
            };
            // Registered on the shared NetDetectManager, which showTimeoutDialog asks to start
            // detecting.
            NetDetectManager.getInstance().setCallback(timeoutListener);
        }

        // 初始化隐私政策/服务协议
        initServiceAndPrivacy();
    }

    /**
     * 显示无网络弹窗，重试时按 flag 重新发起对应请求
     */
    private void showNoNetworkDialog(int flag) {
        // A new dialog on every call, unlike the cached timeout and error dialogs. A flag other
        // than 1, 2 or 3 makes the retry button do nothing.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.login_no_network);
        dialog.setSingleButton();
        dialog.setPositiveButton(R.string.common_retry, v -> {
            switch (flag) {
                case 1:
                    loginByAuthCode();
                    break;
                case 2:
                    loginWithSms();
                    break;
                case 3:
                    loginWithPassword();
                    break;
            }
        });
        dialog.show();
    }

    /**
     * 显示超时弹窗
     */
    final void showTimeoutDialog(int flag) {
        // Built once and then reused; later calls only show it again if it is hidden.
        if (timeoutDialog == null) {
            timeoutDialog = new ConfirmDialog(this);
            timeoutDialog.setMessage(R.string.login_timeout);
            timeoutDialog.setSingleButton();
            timeoutDialog.setPositiveButton(R.string.common_retry, v -> {
                switch (flag) {
                    case 1:
                        loginByAuthCode();
                        break;
                    case 2:
                        loginWithSms();
                        break;
                    case 3:
                        loginWithPassword();
                        break;
                }
            });
        }
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
        // Detection starts on every call, even when the dialog was already showing.
        NetDetectManager.getInstance().startDetect(-1, -1);
    }

    /**
     * 请求下载时无网络则提示
     */
    @Override
    public void onDownloadRequested() {
        // Only a toast when offline; the presenter handles everything else.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_error);
        }
    }

    /**
     * 下载完成回调
     */
    @Override
    public void onDownloadFinished() {
        // After a forced-update download, hands over to the base class's permission request with
        // true.
        requestPermission(true);
    }

    @Override
    public void onSkipVersion(String version) {
    }

    /**
     * 短信验证码倒计时
     */
    public void onCountDownTick() {
        // The label shows the value before decrementing. The first tick shows 60 and stores 59;
        // the tick that shows 1 stores 0, resets to 60, re-enables the button and restores its
        // label. That gives 60 labels, one per second.
        String countDownText = getString(R.string.login_count_down, countDown);
        sendSmsButton.setText(countDownText);
        sendSmsButton.setEnabled(false);
        countDown--;
        if (countDown <= 0) {
            countDown = 60;
            // Drops any queued message 10 so no stray tick restarts the timer.
            handler.removeMessages(10);
            sendSmsButton.setEnabled(true);
            sendSmsButton.setText(R.string.login_get_code);
        } else {
            // LoginHandler delivers the next tick one second later.
            handler.sendEmptyMessageDelayed(10, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and inflation: landscape for tablets,
        // portrait otherwise.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Must exist before onResume hands it to immersionBar.
        keyboardListener = new LoginKeyboardListener(this);
        // Order matters. Views are found first, then initUpdateInfo may show a forced update and
        // clear canProceed, then initListeners dereferences the views.
        initViews();
        initUpdateInfo();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the download only in the forced-update case.
        if (updateChecker != null) {
            updateChecker.cancelDownload();
        }
        // 移除所有输入框监听并隐藏软键盘
        if (phoneEditText != null) {
            // Each field is null-checked before its watcher is removed and the keyboard hidden for
            // it.
            phoneEditText.removeTextChangedListener(phoneTextWatcher);
            AppUtils.hideSoftInput(this, phoneEditText);
        }
        if (smsEditText != null) {
            smsEditText.removeTextChangedListener(smsTextWatcher);
            AppUtils.hideSoftInput(this, smsEditText);
        }
        if (psPhoneEditText != null) {
            psPhoneEditText.removeTextChangedListener(psPhoneTextWatcher);
            AppUtils.hideSoftInput(this, psPhoneEditText);
        }
        if (passwordEditText != null) {
            passwordEditText.removeTextChangedListener(passwordTextWatcher);
            AppUtils.hideSoftInput(this, passwordEditText);
        }
        // 清空网络监听
        NetDetectManager.getInstance().setCallback(null);
        if (timeoutListener != null) {
            timeoutListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 沉浸栏配置
        immersionBar.statusBarDarkFont(true)
                .navigationBarEnable(false)
                .keyboardEnable(true)
                .setOnKeyboardListener(keyboardListener)
                .init();
    }

    @Override
    public void onNetworkStateChanged(int permissionId) {
        // Forwards the id to the presenter only when a forced update created it.
        super.onNetworkStateChanged(permissionId);
        if (updateChecker != null) {
            updateChecker.updateStatus(permissionId);
        }
    }

    /**
     * 显示连接错误弹窗
     */
    final void showConnectError(int errorCode, int flag) {
        if (connectErrorDialog == null) {
            connectErrorDialog = new ConfirmDialog(this);
            // The error code is formatted into the message only when the dialog is first built;
            // later calls show that same text.
            String errorMsg = getString(R.string.network_connect_error, errorCode);
            connectErrorDialog.setMessage(errorMsg);
            connectErrorDialog.setSingleButton();
            connectErrorDialog.setPositiveButton(R.string.common_retry, v -> {
                switch (flag) {
                    case 1:
                        loginByAuthCode();
                        break;
                    case 2:
                        loginWithSms();
                        break;
                    case 3:
                        loginWithPassword();
                        break;
                }
            });
        }
        if (!connectErrorDialog.isShowing()) {
            connectErrorDialog.show();
        }
    }

    // 输入校验
    private boolean isValidSmsCode(String code) {
        // Whole-string match of six or more digits with no upper limit: "123456" and "1234567"
        // pass, "12345" and "12a456" fail.
        Pattern pattern = Pattern.compile("^[0-9]{6,}+");
        return pattern.matcher(code).matches();
    }

    private boolean isValidPassword(String password) {
        // Whole string of 6 to 20 ASCII letters or digits; any space or symbol fails.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,20}");
        return pattern.matcher(password).matches();
    }

    private boolean isValidPhone(String phone) {
        // "1" followed by exactly ten digits, 11 characters in all: "10000000000" passes, while
        // 10- or 12-character strings fail.
        Pattern pattern = Pattern.compile("^1\\d{10}");
        return pattern.matcher(phone).matches();
    }

    // 显示加载弹窗
    private void showLoading() {
        // Skips a null dialog and avoids a second show.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 显示角色选择弹窗
     */
    private void showRoleSelectDialog(String secret) {
        // Non-cancelable, so the user must pick a role; LoginDialogActionListener receives the
        // choice along with the secret.
        UserTypeDialog userTypeDialog = new UserTypeDialog(this, new LoginDialogActionListener(this, secret));
        userTypeDialog.setCancelable(false);
        userTypeDialog.setCanceledOnTouchOutside(false);
        userTypeDialog.show();
    }

    /**
     * 过滤非字母数字字符
     */
    private void stripInvalidChars(EditText editText) {
        String currentText = editText.getText().toString();
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
        Matcher matcher = pattern.matcher(currentText);
        // Removes every character outside ASCII letters and digits. For example, "ab c!1" becomes
        // "abc1" with the cursor at 4.
        String filteredText = matcher.replaceAll("").trim();
        // setText fires text watchers again, so the text is written back only when it changed;
        // otherwise rewrites would repeat.
        if (!currentText.equals(filteredText)) {
            editText.setText(filteredText);
            editText.setSelection(filteredText.length());
        }
    }

    /**
     * 处理登录类型：同时拥有角色 1 和 3 时让用户选择，否则按第一个角色登录
     */
    private void handleLoginType(LoginTypeBean bean) {
        if (bean == null || bean.getData() == null || bean.getData().roleTypes == null) {
            // Missing bean, data or role list returns silently, and this method does not dismiss
            // the loading dialog.
            return;
        }
        List<Integer> roleTypes = bean.getData().roleTypes;
        // Example: [1, 3] or [3, 2, 1] opens the role dialog, while [3] or [1, 2] logs in at once
        // with the first element.
        if (roleTypes.size() > 1 && roleTypes.contains(1) && roleTypes.contains(3)) {
            showRoleSelectDialog(bean.getData().secret);
        } else {
            requestLoginWithType(roleTypes.get(0), bean.getData().secret);
        }
    }

    /**
     * 发起带角色类型的登录
     */
    public void requestLoginWithType(int userType, String secret) {
        try {
            showLoading();
            JSONObject param = new JSONObject();
            // Uses phone captured by doLogin plus the chosen role, the secret and channel MOBILE;
            // LoginCallback gets the result.
            param.put("phone", phone);
            param.put("type", userType);
            param.put("secret", secret);
            param.put("channel", "MOBILE");
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .loginByType(ApiClient.toRequestBody(param))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LoginCallback(this));
        } catch (Exception e) {
            // JSON errors are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 处理登录结果，成功时保存用户信息并跳转
     */
    private void onLoginSuccess(LoginBean loginBean) {
        // A usable result needs data, an id above 0 and a non-empty access token. Otherwise the
        // number is still saved, the message for code 20001 is toasted and a failed operation is
        // reported.
        if (loginBean == null || loginBean.getData() == null || loginBean.getData().getId() <= 0
                || TextUtils.isEmpty(loginBean.getData().getAccessToken())) {
            AppPrefs.getInstance().setPhone(phone);
            String errorMsg = ErrorMessages.getErrorMessage(20001, "");
            ToastUtils.showImageToast(errorMsg, R.drawable.login_icon_tip);
            LogReporter.reportOperation(1, 2, "登录失败20001");
            return;
        }
        // 保存用户信息与登录类型
        AppPrefs.getInstance().setPhone(phone);
        AppPrefs.getInstance().setUserInfo(loginBean.getData());
        AppPrefs.getInstance().putIntPref("login_type", 11);
        Logger.debug("request login IsUpdatePwd:" + loginBean.getData().getIsUpdatePwd(), new Object[0]);

        // 判断是否需要强制重置密码
        if (loginBean.getData().getIsUpdatePwd() == 0) {
            Intent intent = new Intent(LoginActivity.this, ForceModifyPasswordActivity.class);
            if (updateInfo != null) {
                intent.putExtra("updateInfoBean", updateInfo);
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            if (updateInfo != null) {
                intent.putExtra("updateInfoBean", updateInfo);
            }
            startActivity(intent);
            finish();
        }
        // finish() does not return early, so the success report runs after the next activity
        // starts.
        LogReporter.reportOperation(1, 0, "登录成功");
    }

    /**
     * Logo 连击处理
     */
    private void onLogoTapped() {
        long currentTime = System.currentTimeMillis();
        // The 1000 ms window counts from its first tap, since lastClickTime is not updated inside
        // it. On the default channel, taps at 0, 150, 300, 450, 600 and 750 ms take clickCount to
        // 5 and open ServerSwitchDialog, six taps in all. Other channels need three taps to toast
        // the channel codes. A tap more than 1000 ms after the window start begins a fresh window.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            clickCount = 0;
        } else {
            if (AppConfig.isDefaultChannel()) {
                // 连击5次打开服务器切换弹窗
                clickCount++;
                if (clickCount == 5) {
                    ServerSwitchDialog dialog = new ServerSwitchDialog(LoginActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    clickCount = 0;
                }
            } else {
                // 连击2次显示渠道信息
                clickCount++;
                if (clickCount == 2) {
                    String channelInfo = "渠道 = " + AppConfig.getChannelCode()
                            + "\n首发 = " + AppConfig.getSubChannel();
                    ToastUtils.showToast(channelInfo);
                    clickCount = 0;
                }
            }
        }
    }

    /**
     * 初始化更新信息，强制更新时显示更新弹窗
     */
    private void initUpdateInfo() {
        // A forceCode of 1 creates the presenter, registers this as its listener, shows the forced
        // update using the external files dir, and blocks further steps through canProceed.
        updateInfo = getIntent().getParcelableExtra("updateInfoBean");
        if (updateInfo != null && updateInfo.getForceCode() == 1) {
            updateChecker = new UpdatePresenter(this);
            updateChecker.setListener(this);
            updateChecker.showForceUpdate(updateInfo, ExternalFiles.externalFilesDir);
            canProceed = false;
        }
        if (canProceed) {
            // The delayed keyboard toggle runs only when no forced update is shown.
            AppUtils.toggleSoftInputDelayed(this);
        }
    }

    // 隐藏加载弹窗
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 执行登录（按登录模式区分）
    final void doLogin() {
        // Copies the active form's number into phone, which the request and any retry dialog then
        // use.
        if (loginMode == 0) {
            phone = psPhoneEditText.getPhoneText();
            loginWithPassword();
        } else {
            phone = phoneEditText.getPhoneText();
            loginWithSms();
        }
    }

    /**
     * 密码登录
     */
    private void loginWithPassword() {
        try {
            // Offline: show retry flag 3 and hide any loading dialog left from the version
            // request.
            if (!AppUtils.isNetworkAvailable()) {
                showNoNetworkDialog(3);
                dismissLoading();
                return;
            }
            AppUtils.hideSoftInput(this, psPhoneEditText);
            AppUtils.hideSoftInput(this, passwordEditText);
            String password = passwordEditText.getText().toString().trim();
            // Only the number is checked again here. The password's format was already checked
            // when the login button was enabled.
            if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                ToastUtils.showLongToastById(R.string.login_toast_right_phone);
                dismissLoading();
                return;
            }
            showLoading();
            JSONObject param = new JSONObject();
            param.put("phone", phone);
            // The password travels only as SignUtils.md5 of its trimmed text; LoginTypeObserver
            // gets the result.
            param.put("password", SignUtils.md5(password));
            param.put("channel", "MOBILE");
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .loginByPassword(ApiClient.toRequestBody(param))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LoginTypeObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 短信登录
     */
    private void loginWithSms() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                // Offline: show retry flag 2 and hide any loading dialog.
                showNoNetworkDialog(2);
                dismissLoading();
                return;
            }
            AppUtils.hideSoftInput(this, phoneEditText);
            AppUtils.hideSoftInput(this, smsEditText);
            String smsCode = smsEditText.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                ToastUtils.showLongToastById(R.string.login_toast_right_phone);
                dismissLoading();
                return;
            }
            showLoading();
            JSONObject param = new JSONObject();
            param.put("phone", phone);
            // The trimmed code is sent as typed; LoginTypeCallback gets the result.
            param.put("smsCode", smsCode);
            param.put("channel", "MOBILE");
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .loginBySms(ApiClient.toRequestBody(param))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LoginTypeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode() {
        try {
            // Reads the SMS form directly; the shared phone field is not changed.
            String phone = phoneEditText.getPhoneText();
            if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                ToastUtils.showImageToastById(R.string.login_toast_right_phone,
                        R.drawable.login_icon_tip);
                return;
            }
            showLoading();
            JSONObject param = new JSONObject();
            param.put("phone", phone);
            // Fixed type "1" and mode 0; CodeSendCallback gets the result.
            param.put("type", "1");
            param.put("mode", 0);
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .sendSmsCode(ApiClient.toRequestBody(param))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CodeSendCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 供同包回调类调用的私有方法入口
    static void onLoginTypeResult(LoginActivity activity, LoginTypeBean bean) {
        // Static bridges let other classes in this package reach these private methods.
        activity.handleLoginType(bean);
    }

    static void onLoginResult(LoginActivity activity, LoginBean bean) {
        activity.onLoginSuccess(bean);
    }

    static void filterInput(LoginActivity activity, EditText text) {
        activity.stripInvalidChars(text);
    }

    // 驱动验证码倒计时的 Handler，弱引用避免泄漏 Activity
    private static class LoginHandler extends Handler {
        /**
         * Weak reference, so delayed messages do not keep the activity alive; a cleared reference
         * drops the message.
         */
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only message 10, the countdown tick, is handled.
            if (message.what == 10) {
                activity.onCountDownTick();
            }
        }
    }
}
