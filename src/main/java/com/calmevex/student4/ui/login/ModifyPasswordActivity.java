/*
 * Sets a new password after SMS verification and then logs in with it. onCreate reads the phone,
 * the SMS code and optional update info from the intent, then finds the views and attaches
 * watchers and listeners. Those are separate classes that call back into the package-private
 * methods here. The confirm button is enabled only when both fields pass the format check. submit
 * also requires the two fields to match, then modifyPassword sends the MD5-hashed password with
 * the phone and code. On success ModifyPasswordObserver calls loginByPassword, whose LoginObserver
 * opens the main screen. adjustCenteredLayout and adjustTopMargin take the keyboard state and
 * height and move the scroll view above the keyboard.
 */
package com.calmevex.student4.ui.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.Logger;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.SignUtils;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseAdaptActivity {
    /**
     * The password fields are package-private because the observers and listeners in this package
     * read and focus them directly.
     */
    EditText firstPassword;
    EditText secondPassword;
    private ImageView firstDeleteButton;
    private ImageView secondDeleteButton;
    private TextWatcher firstWatcher;
    private TextWatcher secondWatcher;
    private TextView sureButton;
    private TextView showPasswordButton;
    /**
     * The phone comes from the intent. It is sent with both the reset and the login request, and
     * LoginObserver saves it.
     */
    String phoneNumber;
    /**
     * The SMS code is used only by the reset request. submit sends nothing when either it or the
     * phone is null or empty.
     */
    private String smsCode;
    /**
     * modifyPassword shows this dialog and ModifyPasswordObserver dismisses it.
     */
    LoadingDialog loadingDialog;
    private OnKeyboardListener keyboardListener;
    private TitleBar titleBar;
    private ImageView leftButton;
    RelativeLayout rootContainer;
    private ScrollView scrollRoot;
    CheckBox showPasswordCheckBox;
    private RelativeLayout rootBackground;
    /**
     * This is null when the intent has no "updateInfoBean" extra. It is handed on to MainActivity
     * only when present.
     */
    UpdateInfoBean updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets are locked to landscape and other devices to portrait, before the layout is
        // inflated.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Extras are read before the views, and initViews must run before bindListeners, because
        // bindListeners uses the views found there.
        readIntentExtras();
        initViews();
        bindListeners();
        AppUtils.toggleSoftInputDelayed(this);

        // The keyboard listener is only created here. It is attached to the immersion bar in
        // onResume.
        keyboardListener = new ModifyPasswordKeyboardListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is set up again on every resume, and that is where the keyboard listener gets
        // registered.
        immersionBar
                .titleBar(titleBar)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .keyboardEnable(true)
                .setOnKeyboardListener(keyboardListener)
                .init();
    }

    private void readIntentExtras() {
        updateInfo = getIntent().getParcelableExtra("updateInfoBean");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        smsCode = getIntent().getStringExtra("smsCode");
    }

    private void initViews() {
        rootContainer = findViewById(R.id.rlRootContainer);
        scrollRoot = findViewById(R.id.svRoot);
        firstPassword = findViewById(R.id.first_password);
        secondPassword = findViewById(R.id.second_password);
        firstDeleteButton = findViewById(R.id.ivFirstDelete);
        secondDeleteButton = findViewById(R.id.ivSecondDelete);
        sureButton = findViewById(R.id.tvModifyPasswordSure);
        titleBar = findViewById(R.id.modify_tbTitle);
        showPasswordButton = findViewById(R.id.tvShowPassword);
        leftButton = titleBar.getLeftButton();
        showPasswordCheckBox = findViewById(R.id.cbCheckBox);
        rootBackground = findViewById(R.id.rlBackground);
        // The button stays disabled until updateSureButtonState finds two valid passwords.
        sureButton.setEnabled(false);
        loadingDialog = new LoadingDialog(this);
        // The user cannot cancel the dialog, so only code closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Only non-tablet devices set the title text here.
        if (!TabletUtil.isTablet()) {
            titleBar.setTitle(R.string.password_set);
        }
    }

    private void bindListeners() {

        // One listener instance is shared by the root container and the background.
        ModifyPasswordClearFocusListener clearFocusListener = new ModifyPasswordClearFocusListener(this);
        rootContainer.setOnClickListener(clearFocusListener);
        rootBackground.setOnClickListener(clearFocusListener);

        showPasswordButton.setOnClickListener(new ModifyPasswordToggleListener(this));

        firstWatcher = new ModifyPasswordFirstWatcher(this);
        secondWatcher = new ModifyPasswordSecondWatcher(this);
        firstPassword.addTextChangedListener(firstWatcher);
        secondPassword.addTextChangedListener(secondWatcher);

        firstDeleteButton.setOnClickListener(new ModifyPasswordClearFirstListener(this));
        secondDeleteButton.setOnClickListener(new ModifyPasswordClearSecondListener(this));
        sureButton.setOnClickListener(new ModifyPasswordSubmitListener(this));
        leftButton.setOnClickListener(new ModifyPasswordBackListener(this));
        showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener2(this));
    }

    // 8 to 20 letters and digits, neither only digits nor only letters
    private boolean isValidPassword(String password) {
        // matches() must cover the whole input. "abcd1234" passes. "12345678" fails the all-digits
        // lookahead, "abcdefgh" fails the all-letters one, "abc123" is too short, and "abcd_1234"
        // has a disallowed character.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{8,20}");
        Matcher match = pattern.matcher(password);
        return match.matches();
    }

    final void updateSecondDeleteVisibility() {
        // The text is trimmed, so a field holding only spaces hides its delete icon.
        String psSecond = secondPassword.getText().toString().trim();
        if (TextUtils.isEmpty(psSecond)) {
            secondDeleteButton.setVisibility(View.GONE);
        } else {
            secondDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    final void updateFirstDeleteVisibility() {
        String psFirst = firstPassword.getText().toString().trim();
        if (TextUtils.isEmpty(psFirst)) {
            firstDeleteButton.setVisibility(View.GONE);
        } else {
            firstDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    final void updateSureButtonState() {
        String firstPs = firstPassword.getText().toString().trim();
        String secondPs = secondPassword.getText().toString().trim();
        // Each field is checked on its own, not against the other. Two different valid passwords
        // still enable the button, and submit catches the mismatch.
        if (TextUtils.isEmpty(firstPs) || TextUtils.isEmpty(secondPs) || !isValidPassword(firstPs) || !isValidPassword(secondPs)) {
            sureButton.setEnabled(false);
        } else {
            sureButton.setEnabled(true);
        }
    }

    final void filterNonAlphanumeric(EditText editText) {
        String inputStr = editText.getText().toString();
        // Removes everything except ASCII letters and digits. For example, "ab c-1" becomes
        // "abc1".
        Pattern p = Pattern.compile("[^a-zA-Z0-9]");
        Matcher m = p.matcher(inputStr);
        inputStr = m.replaceAll("").trim();

        // The text is written back only when something was removed. This keeps a text watcher that
        // calls this method from re-entering without end. The selection then puts the cursor at
        // the end of the filtered text.
        if (!editText.getText().toString().equals(inputStr)) {
            editText.setText(inputStr);
            editText.setSelection(inputStr.length());
        }
    }

    /**
     * With the keyboard up, the top margin places the view's bottom at the keyboard's top. For
     * example, a screen of 2000 minus a keyboard of 800, a view of 900 and a navigation bar of 100
     * gives 200. A negative result becomes 0. Vertical centring is swapped for horizontal centring
     * so the top margin decides the position; when the keyboard hides, CENTER_IN_PARENT is added
     * back.
     */
    final void adjustCenteredLayout(boolean isKeyBoardShow, int height) {
        int keyboardHeight = height;
        if (isKeyBoardShow) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            int topMargin = ScreenUtils.getScreenHeight() - keyboardHeight - scrollRoot.getHeight() - ScreenUtils
                    .getNavigationBarHeightFor(ModifyPasswordActivity.this);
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
     * Uses the same arithmetic, but the margin is capped at the modify_password_margin_top
     * dimension. If that dimension is 150, a computed 200 becomes 150. A negative result becomes
     * 0. When the keyboard hides, the margin returns to the dimension.
     */
    final void adjustTopMargin(boolean isKeyBoardShow, int Height) {
        int keyboardHeight = Height;
        if (isKeyBoardShow) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            int topMargin = ScreenUtils.getScreenHeight() - keyboardHeight - scrollRoot.getHeight() - ScreenUtils
                    .getNavigationBarHeightFor(ModifyPasswordActivity.this);
            if (topMargin > getResources().getDimension(R.dimen.modify_password_margin_top)) {
                topMargin = (int) getResources().getDimension(R.dimen.modify_password_margin_top);
            }
            if (topMargin < 0) {
                topMargin = 0;
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
            scrollRoot.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollRoot.getLayoutParams();
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.modify_password_margin_top), 0, 0);
            scrollRoot.setLayoutParams(layoutParams);
        }
    }

    /**
     * Puts the cursor at the end of whichever field has focus. The second field is used whenever
     * the first lacks focus, including when neither has it.
     */
    final void moveCursorToEnd() {
        if (firstPassword.hasFocus()) {
            firstPassword.setSelection(firstPassword.getText().toString().length());
        } else {
            secondPassword.setSelection(secondPassword.getText().toString().length());
        }
    }

    /**
     * Sends the phone, the MD5 of the password and channel "MOBILE", and LoginObserver receives
     * the result. AutoDispose ends the subscription with the activity's lifecycle. No loading
     * dialog is shown for this request.
     */
    final void loginByPassword(String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phoneNumber);
            String md5Str = SignUtils.md5(password);
            jsonObject.put("password", md5Str);
            jsonObject.put("channel", "MOBILE");
            ApiClient.getInstance().create(ApiService.class)
                    .passwordLogin(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.<LoginBean>ioToMain())
                    .as(AutoDispose.<LoginBean>autoDisposable(AndroidLifecycleScopeProvider.from(ModifyPasswordActivity
                            .this)))
                    .subscribe(new LoginObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void modifyPassword(String password) {
        try {
            loadingDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phoneNumber);
            // Only the hash is sent, but the plain password goes to the observer so it can be
            // hashed again for the login that follows.
            String md5Str = SignUtils.md5(password);
            jsonObject.put("password", md5Str);
            jsonObject.put("smsCode", smsCode);
            ApiClient.getInstance().create(ApiService.class)
                    .resetPassword(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.<BaseBean>ioToMain())
                    .as(AutoDispose.<BaseBean>autoDisposable(AndroidLifecycleScopeProvider.from(ModifyPasswordActivity.this)))
                    .subscribe(new ModifyPasswordObserver(this, password));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void submit() {
        String psFirst = firstPassword.getText().toString().trim();
        String psSecond = secondPassword.getText().toString().trim();
        // Equality is checked before format. So "abcd1234" against "abcd12345" reports a mismatch
        // even though both are valid.
        if (!psFirst.equals(psSecond)) {
            ToastUtils.showLongToastById(R.string.password_not_same);
            secondPassword.clearFocus();
            firstPassword.requestFocus();
            return;
        }
        if (!isValidPassword(psFirst) || !isValidPassword(psSecond)) {
            ToastUtils.showLongToastById(R.string.password_format_not_right);
            secondPassword.clearFocus();
            firstPassword.requestFocus();
            return;
        }
        // The password itself is never written to the log.
        Logger.d("firstPassword : ******");
        // Without both a phone and an SMS code from the intent, nothing is sent and no message is
        // shown.
        if (phoneNumber != null && smsCode != null && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty
                (smsCode)) {
            modifyPassword(psFirst);
        }
    }
}
