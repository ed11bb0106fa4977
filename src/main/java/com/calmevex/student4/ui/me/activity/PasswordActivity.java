/*
 * Screen for changing the account password. The user types the current and the new password, and
 * the helper methods here keep the delete icons and the confirm button in step with the fields.
 * updateSureButton enables confirm only when the current password is 6–20 letters or digits and
 * the new one is 8–20 letters or digits with both kinds present. Confirming sends both values
 * through SignUtils.md5 to updatePassword, and ModifyPasswordCallback handles the reply. A
 * keyboard listener registered in onResume moves the form so it stays above the keyboard, using
 * the landscape routine on tablets and the portrait one elsewhere.
 */
package com.calmevex.student4.ui.me.activity;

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

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import lib.common.base.util.analytics.AnalyticsTracker;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.AppUtils;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.SignUtils;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseAdaptActivity {

    private TitleBar titleBar;
    RelativeLayout rlRoot;
    private RelativeLayout rlBackground;
    private ScrollView svRoot;
    /**
     * The edit fields, rlRoot and the check box are package-private so listener classes in this
     * package can reach them; ShowPasswordCheckListener and ModifyPasswordCallback, for instance,
     * read the edit fields directly.
     */
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    private ImageView oldDeleteIcon;
    private ImageView newDeleteIcon;
    private TextView showPasswordText;
    private TextView sureButton;
    CheckBox showPasswordCheckBox;
    /**
     * The watchers are kept in fields so onDestroy can detach the same instances that
     * initListeners attached.
     */
    private TextWatcher oldPasswordWatcher;
    private TextWatcher newPasswordWatcher;
    /**
     * Created in initListeners and handed to immersionBar in onResume, so initListeners must have
     * run before the first resume.
     */
    private OnKeyboardListener keyboardListener;


    /**
     * Looks up every view that the listeners and helpers use; it must run before initListeners,
     * which dereferences these fields.
     */
    private void initViews() {
        titleBar = findViewById(R.id.passwordTitleBar);
        // On tablets the title text is not set here, so the bar keeps whatever the layout gives
        // it.
        if (!TabletUtil.isTablet()) {
            titleBar.setTitle(R.string.password_modify);
        }
        titleBar.getLeftButton().setOnClickListener(new PasswordBackClickListener(this));

        rlBackground = findViewById(R.id.rlBackground);
        rlRoot = findViewById(R.id.rlRoot);
        svRoot = findViewById(R.id.svRoot);
        oldPasswordEdit = findViewById(R.id.old_password);
        newPasswordEdit = findViewById(R.id.new_password);
        oldDeleteIcon = findViewById(R.id.ivOldDelete);
        newDeleteIcon = findViewById(R.id.ivNewDelete);

        sureButton = findViewById(R.id.tvSure);
        showPasswordCheckBox = findViewById(R.id.cbCheckBox);
        showPasswordText = findViewById(R.id.tvShowPassword);
        // Confirm starts disabled; it is turned on only by updateSureButton once both fields pass
        // validation.
        sureButton.setEnabled(false);

    }

    private void initListeners() {
        // A single clear-focus listener instance is shared by the root and background views.
        PasswordClearFocusListener clearFocusListener = new PasswordClearFocusListener(this);
        rlRoot.setOnClickListener(clearFocusListener);
        rlBackground.setOnClickListener(clearFocusListener);
        showPasswordText.setOnClickListener(new PasswordEyeToggleListener(this));
        oldPasswordWatcher = new NewPasswordWatcher(this);
        newPasswordWatcher = new ConfirmPasswordWatcher(this);
        oldPasswordEdit.addTextChangedListener(oldPasswordWatcher);
        newPasswordEdit.addTextChangedListener(newPasswordWatcher);
        oldDeleteIcon.setOnClickListener(new ClearNewPasswordListener(this));
        newDeleteIcon.setOnClickListener(new ClearConfirmPasswordListener(this));
        sureButton.setOnClickListener(new SubmitPasswordListener(this));
        findViewById(R.id.rlBackground).setOnClickListener(new HideKeyboardListener(this));

        keyboardListener = new PasswordKeyboardListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordCheckListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.hideSoftInputNow(this, oldPasswordEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate: landscape on tablets and portrait otherwise.
        // PasswordKeyboardListener uses the same tablet check to pick its layout routine.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initViews();
        initListeners();

        AppUtils.toggleSoftInputDelayed(this);

        AnalyticsTracker.trackPage(this, "page_changepwd");
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before initViews assigned the fields.
        super.onDestroy();
        if (oldPasswordEdit != null) {
            oldPasswordEdit.removeTextChangedListener(oldPasswordWatcher);
        }
        if (newPasswordEdit != null) {
            newPasswordEdit.removeTextChangedListener(newPasswordWatcher);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering keyboardListener with keyboardEnable(true) on each resume is what delivers
        // the show and hide events that drive the adjust methods.
        immersionBar.titleBar(titleBar)
            .statusBarDarkFont(true)

            .keyboardEnable(true)
            .setOnKeyboardListener(keyboardListener)
            .navigationBarEnable(false)
            .init();
    }

    /**
     * Shows the new-password delete icon only while the trimmed text is non-empty, so a field
     * holding only spaces counts as empty.
     */
    final void updateNewDeleteVisibility() {
        String pw = newPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pw)) {
            newDeleteIcon.setVisibility(View.GONE);
        } else {
            newDeleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same rule to the old-password field and its icon.
     */
    final void updateOldDeleteVisibility() {
        String pw = oldPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pw)) {
            oldDeleteIcon.setVisibility(View.GONE);
        } else {
            oldDeleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: old "abc123" with new "abcd1234" enables confirm, while new "12345678" keeps it
     * disabled because it has only digits.
     */
    final void updateSureButton() {
        String oldPw = oldPasswordEdit.getText().toString().trim();
        String newPw = newPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPw) || TextUtils.isEmpty(newPw) || !isOldPasswordValid(oldPw) || !isNewPasswordValid(newPw)) {
            sureButton.setEnabled(false);
        } else {
            sureButton.setEnabled(true);
        }
    }

    private boolean isOldPasswordValid(String pw) {
        // Requires 6 to 20 ASCII letters or digits and nothing else, since matches() tests the
        // whole string: "abc12" fails with five characters, and "abc123" passes.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,20}");
        return pattern.matcher(pw).matches();
    }

    private boolean isNewPasswordValid(String pw) {
        // The two lookaheads reject strings made only of digits or only of letters, so 8 to 20
        // letters or digits including at least one of each pass: "password1" passes, while
        // "password" and "12345678" fail.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{8,20}");
        return pattern.matcher(pw).matches();
    }

    /**
     * With the keyboard shown, the top margin is the screen height minus the keyboard height minus
     * the form height, capped at the title-bar height and floored at 0. Vertical centering is
     * dropped so that margin positions the form. For example, screen 1200, keyboard 500 and form
     * 600 give 100, unless the title bar is shorter. With the keyboard hidden, centering is
     * restored and the title-bar height becomes the top margin.
     */
    final void adjustLayoutForKeyboardLandscape(boolean show, int keyboardHeight) {
        RelativeLayout.LayoutParams lp;
        if (show) {
            int top = ScreenUtils.getScreenHeight() - keyboardHeight - svRoot.getHeight();
            if (top > getResources().getDimension(R.dimen.title_bar_height)) {
                top = (int) getResources().getDimension(R.dimen.title_bar_height);
            }
            if (top < 0) {
                top = 0;
            }
            lp = (RelativeLayout.LayoutParams) svRoot.getLayoutParams();
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, top, 0, 0);
            svRoot.setLayoutParams(lp);
        } else {
            lp = (RelativeLayout.LayoutParams) svRoot.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.title_bar_height), 0, 0);
            svRoot.setLayoutParams(lp);
        }
    }

    /**
     * Uses the landscape calculation but caps it at password_margin_top and keeps
     * CENTER_HORIZONTAL in both states. For example, screen 2000, keyboard 800 and form 900 give
     * 300, lowered to password_margin_top if that is smaller; a negative result becomes 0. Hiding
     * the keyboard restores password_margin_top as the margin.
     */
    final void adjustLayoutForKeyboardPortrait(boolean show, int keyboardHeight) {
        RelativeLayout.LayoutParams lp;
        if (show) {
            int top = ScreenUtils.getScreenHeight() - keyboardHeight - svRoot.getHeight();
            if (top > getResources().getDimension(R.dimen.password_margin_top)) {
                top = (int) getResources().getDimension(R.dimen.password_margin_top);
            }
            if (top < 0) {
                top = 0;
            }
            lp = (RelativeLayout.LayoutParams) svRoot.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, top, 0, 0);
            svRoot.setLayoutParams(lp);
        } else {
            lp = (RelativeLayout.LayoutParams) svRoot.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.password_margin_top), 0, 0);
            svRoot.setLayoutParams(lp);
        }
    }

    /**
     * Strips every character that is not an ASCII letter or digit, so "ab c#1" becomes "abc1", and
     * moves the cursor to the end. setText runs only when something changed, so a second call from
     * a text-change callback stops after one pass.
     */
    final void filterInput(EditText editText) {
        String input = editText.getText().toString();
        String filtered = Pattern.compile("[^a-zA-Z0-9]").matcher(input).replaceAll("").trim();
        if (!input.equals(filtered)) {
            editText.setText(filtered);
            editText.setSelection(filtered.length());
        }
    }

    /**
     * Puts the caret at the end of the new-password field if it has focus, and otherwise at the
     * end of the old-password field.
     */
    final void moveCursorToEnd() {
        if (newPasswordEdit.hasFocus()) {
            newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
        } else {
            oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
        }
    }

    /**
     * Only the new password is checked again here; if it fails, both fields are cleared and
     * nothing is sent.
     */
    final void changePassword() {
        String password = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        if (!isNewPasswordValid(newPassword)) {
            ToastUtils.showLongToastById(R.string.password_new_format_not_right);
            oldPasswordEdit.setText("");
            newPasswordEdit.setText("");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // Both values are trimmed and passed through SignUtils.md5 before being put in the
            // JSON body as password and newPassword.
            obj.put("password", SignUtils.md5(password));
            obj.put("newPassword", SignUtils.md5(newPassword));
            ApiClient.getInstance()
                .create(ApiService.class)
                .updatePassword(ApiClient.toRequestBody(obj))
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PasswordActivity.this)))
                .subscribe(new ModifyPasswordCallback(this));
        } catch (JSONException e) {
            // If a JSONException occurs, no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }
}
