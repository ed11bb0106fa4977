/*
 * Screen that makes the user set a new password by typing it twice, with the submit button enabled
 * only while both fields hold a valid password. onCreate reads the UpdateInfoBean passed in the
 * intent, binds views, then attaches helper listener objects that hold a reference to this
 * activity and call its package-private methods. Submitting checks that the entries match and are
 * valid, then sends the MD5 of the password through ApiService under a non-cancelable loading
 * dialog, with the subscription tied to the activity lifecycle by AutoDispose. onBackPressed is
 * empty, so the back key does not close this screen.
 */
package com.calmevex.student4.ui.login;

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

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.SignUtils;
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

public class ForceModifyPasswordActivity extends BaseAdaptActivity {

    private TitleBar titleBar;
    LoadingDialog loadingDialog;
    CheckBox checkBox;
    private RelativeLayout backgroundLayout;
    private ImageView firstDeleteIcon;
    private ImageView secondDeleteIcon;
    private TextView showPasswordText;
    private TextView submitButton;
    RelativeLayout rootContainer;
    /**
     * Package-private because PasswordVisibilityListener changes the transformation method of both
     * password fields directly.
     */
    EditText firstPassword;
    EditText secondPassword;
    /**
     * Parcelable read from the launching intent under the key updateInfoBean; null if the extra is
     * absent.
     */
    UpdateInfoBean updateInfo;
    private ScrollView scrollRoot;

    private TextWatcher firstWatcher;
    private TextWatcher secondWatcher;
    private OnKeyboardListener keyboardListener;

    /**
     * The mismatch check runs before the format check, so for 'abc12345' and 'abc1234' the user
     * sees the not-same message even though the second entry is also too short. Both failure
     * branches show a long toast and move focus back to the first field; the request is sent only
     * when both checks pass.
     */
    void submitPassword() {
        String input1 = this.firstPassword.getText().toString().trim();
        String input2 = this.secondPassword.getText().toString().trim();
        if (!input1.equals(input2)) {
            ToastUtils.showLongToastById(R.string.password_not_same);
            this.secondPassword.clearFocus();
            this.firstPassword.requestFocus();
        } else if (!isValidPassword(input1) || !isValidPassword(input2)) {
            ToastUtils.showLongToastById(R.string.password_format_not_right);
            this.secondPassword.clearFocus();
            this.firstPassword.requestFocus();
        } else {
            // Logs a masked placeholder, not the password text.
            Logger.debug("firstPassword :***", new Object[0]);
            requestModifyPassword(input1);
        }
    }

    private void readIntentExtras() {
        this.updateInfo = getIntent().getParcelableExtra("updateInfoBean");
    }

    /**
     * Places the cursor after the last character of the focused field; whenever the first field
     * lacks focus, the second field gets the selection, even if it has no focus either.
     */
    void moveCursorToEnd() {
        if (this.firstPassword.hasFocus()) {
            this.firstPassword.setSelection(this.firstPassword.getText().toString().length());
        } else {
            this.secondPassword.setSelection(this.secondPassword.getText().toString().length());
        }
    }

    /**
     * Besides the lookups this sets the starting state: submit is disabled until
     * updateSubmitEnabled enables it, the loading dialog cannot be dismissed by back or by an
     * outside touch, the title text is set only on non-tablets, and the title bar's left button is
     * hidden.
     */
    private void bindViews() {
        this.rootContainer = findViewById(R.id.rlRootContainer);
        this.scrollRoot = findViewById(R.id.svRoot);
        this.firstPassword = findViewById(R.id.first_password);
        this.secondPassword = findViewById(R.id.second_password);
        this.firstDeleteIcon = findViewById(R.id.ivFirstDelete);
        this.secondDeleteIcon = findViewById(R.id.ivSecondDelete);
        this.submitButton = findViewById(R.id.tvModifyPasswordSure);
        this.checkBox = findViewById(R.id.cbCheckBox);
        this.backgroundLayout = findViewById(R.id.rlBackground);
        this.showPasswordText = findViewById(R.id.tvShowPassword);
        this.submitButton.setEnabled(false);
        this.titleBar = findViewById(R.id.force_modify_tbTitle);
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        if (!TabletUtil.isTablet()) {
            this.titleBar.setTitle(R.string.password_set);
        }
        this.titleBar.hideLeftButton();
    }

    private void bindListeners() {
        // One clear-focus listener instance is shared by the root container and the background
        // layout.
        ForceModifyClearFocusListener clearFocusListener = new ForceModifyClearFocusListener(this);
        this.rootContainer.setOnClickListener(clearFocusListener);
        this.backgroundLayout.setOnClickListener(clearFocusListener);
        this.showPasswordText.setOnClickListener(new ForceModifyToggleListener(this));
        this.firstWatcher = new ForceModifyFirstWatcher(this);
        this.secondWatcher = new ForceModifySecondWatcher(this);
        this.firstPassword.addTextChangedListener(this.firstWatcher);
        this.secondPassword.addTextChangedListener(this.secondWatcher);
        this.firstDeleteIcon.setOnClickListener(new ClearOldPasswordListener(this));
        this.secondDeleteIcon.setOnClickListener(new ClearNewPasswordListener(this));
        this.submitButton.setOnClickListener(new PasswordSubmitClickListener(this));
        this.checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; 0 and 1 are the landscape and portrait
        // values of ActivityInfo, so tablets run in landscape and phones in portrait.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_modify_password);
        readIntentExtras();
        bindViews();
        bindListeners();
        AppUtils.toggleSoftInputDelayed(this);
        // Created here but only registered in onResume through immersionBar.
        this.keyboardListener = new ForceModifyKeyboardListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // immersionBar comes from BaseAdaptActivity and is reapplied on every resume with dark
        // status bar text, keyboard handling enabled and the keyboard listener attached.
        this.immersionBar
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .keyboardEnable(true)
                .setOnKeyboardListener(this.keyboardListener)
                .init();
    }

    // 8到20位，仅字母和数字，且不能全为数字或全为字母
    private boolean isValidPassword(String input) {
        // The two lookaheads reject strings made only of digits or only of letters, and matches()
        // requires the whole input to fit: 'abcd1234' passes, while '12345678', 'abcdefgh' and
        // 'abc123' (too short) fail.
        return Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{8,20}").matcher(input).matches();
    }

    /**
     * The body holds only the MD5 of the password under newPassword and is encoded by
     * ApiClient.encodeBody; the call runs on the RxSchedulers schedulers, is disposed with the
     * activity lifecycle, and ForceModifyPasswordCallback handles the result.
     */
    private void requestModifyPassword(String input) {
        try {
            this.loadingDialog.show();
            JSONObject params = new JSONObject();
            params.put("newPassword", SignUtils.md5(input));
            ApiClient.getInstance().create(ApiService.class)
                    .setPassword(ApiClient.encodeBody(params))
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new ForceModifyPasswordCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides without calling super, so pressing back does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * When the keyboard shows, the scroll view drops CENTER_IN_PARENT (13), keeps only
     * CENTER_HORIZONTAL (14) and gets a top margin equal to the space above it: screen height
     * minus keyboard height, scroll view height and navigation bar height, floored at 0. Example:
     * 2000 - 800 - 900 - 100 gives a 200px margin, while a negative result becomes 0. When the
     * keyboard hides, CENTER_IN_PARENT is added back and the top margin is left unchanged.
     */
    void adjustLayoutForKeyboardHide(boolean isVisible, int keyboardHeight) {
        if (isVisible) {
            int gap = ScreenUtils.getScreenHeight() - keyboardHeight - this.scrollRoot.getHeight() - ScreenUtils.getNavigationBarHeightFor(this);
            if (gap < 0) {
                gap = 0;
            }
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.scrollRoot.getLayoutParams();
            params1.removeRule(13);
            params1.addRule(14);
            params1.setMargins(0, gap, 0, 0);
            this.scrollRoot.setLayoutParams(params1);
            return;
        }
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.scrollRoot.getLayoutParams();
        params2.addRule(13);
        this.scrollRoot.setLayoutParams(params2);
    }

    /**
     * Uses the same gap formula, but the margin is capped at modify_password_margin_top as well as
     * floored at 0, and when the keyboard hides the margin is reset to that dimension. Example
     * with a 120px dimension: a gap of 200 becomes 120, and a gap of -50 becomes 0.
     */
    void adjustMarginForKeyboard(boolean isVisible, int keyboardHeight) {
        if (isVisible) {
            int gap = ScreenUtils.getScreenHeight() - keyboardHeight - this.scrollRoot.getHeight() - ScreenUtils.getNavigationBarHeightFor(this);
            if (gap > getResources().getDimension(R.dimen.modify_password_margin_top)) {
                gap = (int) getResources().getDimension(R.dimen.modify_password_margin_top);
            }
            if (gap < 0) {
                gap = 0;
            }
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.scrollRoot.getLayoutParams();
            params1.setMargins(0, gap, 0, 0);
            this.scrollRoot.setLayoutParams(params1);
            return;
        }
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.scrollRoot.getLayoutParams();
        params2.setMargins(0, (int) getResources().getDimension(R.dimen.modify_password_margin_top), 0, 0);
        this.scrollRoot.setLayoutParams(params2);
    }

    /**
     * Removes every character that is not an ASCII letter or digit, so 'ab c_1' becomes 'abc1',
     * and then moves the cursor to the end. setText runs only when something was removed; if this
     * is called from a TextWatcher, the re-entry caused by setText finds equal strings and stops
     * there.
     */
    void stripInvalidCharacters(EditText editText) {
        try {
            String current = editText.getText().toString();
            Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(current);
            String cleaned = matcher.replaceAll("").trim();
            if (!current.equals(cleaned)) {
                editText.setText(cleaned);
                editText.setSelection(cleaned.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete icon shows only when the trimmed text is non-empty, so a field holding only
     * spaces counts as empty.
     */
    void updateFirstDeleteVisibility() {
        String txt = this.firstPassword.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            this.firstDeleteIcon.setVisibility(View.GONE);
        } else {
            this.firstDeleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the first field: whitespace-only text hides the icon.
     */
    void updateSecondDeleteVisibility() {
        String txt = this.secondPassword.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            this.secondDeleteIcon.setVisibility(View.GONE);
        } else {
            this.secondDeleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires both trimmed fields to be non-empty and each to pass isValidPassword; whether they
     * match is checked only in submitPassword.
     */
    void updateSubmitEnabled() {
        String txt1 = this.firstPassword.getText().toString().trim();
        String txt2 = this.secondPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(txt1) && !TextUtils.isEmpty(txt2) && isValidPassword(txt1) && isValidPassword(txt2)) {
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setEnabled(false);
        }
    }
}
