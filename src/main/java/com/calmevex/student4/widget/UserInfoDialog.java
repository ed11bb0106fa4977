/*
 * Shows the signed-in user's profile read from AppPrefs: avatar, sex icon, name, level, birthday,
 * trophy count and coin count. TabletUtil.isTablet() chooses between two forms. When it is true,
 * the dialog is centered, sized to its content and has no setting or update buttons; otherwise it
 * is a full-width panel at the top, 370dp high, whose setting button opens MeActivity. onCreate
 * sets up the window, finds the views, binds the stored user and attaches the listeners. show
 * binds again so that later showings pick up changed data.
 */
package com.calmevex.student4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.TabletUtil;

public class UserInfoDialog extends BaseDialog {

    private Context context;

    private MultiShapeView avatarView;

    private ImageView sexIcon;

    private ImageView dismissButton;

    private TextView nameView;

    private TextView levelView;

    private TextView birthdayView;

    private TextView trophyCountView;

    private TextView goldCountView;

    private ImageView settingButton;

    private ImageView updateButton;

    /**
     * Read only by bindUser, so it must be set before binding happens, which is in onCreate and on
     * each show.
     */
    private boolean showUpdate;

    /**
     * Fixes the form for the dialog's whole life; when true, settingButton and updateButton are
     * never looked up and stay null.
     */
    private boolean isCompact = TabletUtil.isTablet();


    public UserInfoDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
    }

    private void loadUserInfo() {
        UserInfoBean userInfo = AppPrefs.getInstance().getUserInfo();
        if (null != userInfo) {
            bindUser(userInfo);
        }
    }

    private void bindListeners() {
        dismissButton.setOnClickListener(v -> dismiss());
        // The null check also covers a layout that has no setting button.
        if (!isCompact && null != settingButton) {
            settingButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, MeActivity.class);
                context.startActivity(intent);
                dismiss();
            });
        }
    }

    private void initViews() {
        avatarView = findViewById(R.id.main_user_avatar);
        sexIcon = findViewById(R.id.ivSex);
        dismissButton = findViewById(R.id.main_user_dismiss);
        nameView = findViewById(R.id.main_user_name);
        trophyCountView = findViewById(R.id.main_user_trophy_cunt);
        goldCountView = findViewById(R.id.main_user_gold_cunt);
        levelView = findViewById(R.id.tvLevel);
        birthdayView = findViewById(R.id.tvBirthday);

        if (!isCompact) {
            settingButton = findViewById(R.id.main_user_setting);
            updateButton = findViewById(R.id.main_user_update);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the dialog's context to be an Activity; ImmersionBar hides the system
        // bars and makes the window full screen.
        ImmersionBar
                .with((Activity) context, this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fullScreen(true)
                .init();
        Window window = getWindow();
        // Window gravity and size are set before setContentView, and in the wide form the panel is
        // pinned to the top and given its own window animation style.
        if (isCompact) {
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        } else {
            if (window != null) {
                window.setGravity(Gravity.TOP);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.height = AppUtils.dpToPx(370.0f);
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.getAttributes().windowAnimations = R.style.UserInfoDialogAnimation;
            }
        }
        setContentView(R.layout.main_user_info_dialog);
        initViews();
        loadUserInfo();
        bindListeners();
    }

    @Override
    public void show() {
        // On the first show, super.show triggers onCreate, which has already bound the user, so
        // binding happens twice; later shows rebind from AppPrefs.
        super.show();
        loadUserInfo();
    }

    public void bindUser(UserInfoBean userInfo) {
        // Returns without doing anything when called before onCreate has found the views.
        if (sexIcon == null) {
            return;
        }
        // Sex 2 uses the female icon and default avatar, 1 uses the male ones, and 0 hides the
        // icon and uses the male default; any other value leaves the icon and avatar as they were.
        if (userInfo.getSex() == 2) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.main_user_info_female));
            ImageLoader.loadImageRgb565(context, avatarView, userInfo.getPortrait(), R.drawable.me_avatar_female);
        } else if (userInfo.getSex() == 1) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.main_user_info_male));
            ImageLoader.loadImageRgb565(context, avatarView, userInfo.getPortrait(), R.drawable.me_avatar_male);
        } else if (userInfo.getSex() == 0) {
            sexIcon.setVisibility(View.GONE);
            //如果性别不正确，默认显示为男孩
            ImageLoader.loadImageRgb565(context, avatarView, userInfo.getPortrait(), R.drawable.me_avatar_male);
        }

        // The getEnName value is used when it is not blank after trimming, and the trimmed
        // getCnName value otherwise.
        if (userInfo.getEnName() != null && !"".equals(userInfo.getEnName().trim())) {
            nameView.setText(userInfo.getEnName().trim());
        } else {
            nameView.setText(userInfo.getCnName().trim());
        }
        trophyCountView.setText(String.valueOf(userInfo.getAwardCnt()));
        goldCountView.setText(String.valueOf(userInfo.getCoinCnt()));
        // Shown as "Level " followed by the number, so level 3 gives "Level 3".
        levelView.setText("Level " + userInfo.getLevel());

        // A blank birthday leaves whatever text the view already had.
        if (userInfo.getBirDate() != null && !"".equals(userInfo.getBirDate().trim())) {
            birthdayView.setText(userInfo.getBirDate());
        }

        if (!isCompact && null != updateButton) {
            if (showUpdate) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.GONE);
            }
        }
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }
}
