/*
 * Shows the "Me" tab: the user's avatar, name, sex icon and level, a cache-size row, an about-us
 * row, a logout button and a test row that is hidden unless testing is on. onCreateView inflates
 * the layout, finds the views, sets the title and binds one click listener. onResume reloads the
 * cache size into cacheText. onClick then reads that text to decide whether clearing is needed.
 * The host activity calls showUserInfo and showRedDot, and both expect it to be a MainActivity.
 * onDestroy releases the status-bar helper and the cache-size subscription.
 */
package com.calmevex.student4.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import com.calmevex.library.base.BaseFragment;
import com.calmevex.library.util.KeyboardUtils;
import com.calmevex.library.util.ToastUtil;
import com.calmevex.library.util.statusbar.StatusBarHelper;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.util.CacheManager;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.SimpleObserver;
import com.calmevex.student4.util.TaskChain;
import com.calmevex.student4.util.UserManager;
import com.calmevex.student4.util.FileSizeUtils;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.ui.me.activity.AboutUsActivity;
import com.calmevex.student4.widget.TitleBar;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.InputDialog;

import io.reactivex.disposables.Disposable;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView. Every findViewById in initViews goes through it, so initViews must run
     * after the inflate.
     */
    private View rootView;

    private TitleBar titleBar;
    private MultiShapeView avatarView;
    private TextView userName, userLevel, logoutButton, cacheText;
    private RelativeLayout aboutUsLayout, clearCacheLayout, testLayout;
    private ImageView redDot;
    /**
     * Holds the class number last parsed from the test dialog. It is stored before being handed to
     * MainActivity.enterClass.
     */
    private int pendingCode;
    /**
     * Replaced by a new dialog on each tap of the test row. Its button listeners read the EditText
     * through this field.
     */
    private InputDialog testDialog;
    /**
     * 状态栏下沉和黑色字体
     */
    private StatusBarHelper immersionBar;
    /**
     * Holds the subscription from the most recent loadCacheSize call so onDestroy can dispose it.
     */
    private Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed for layout parameters only, with attachToRoot false; the
        // fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.main_me_fragment, container, false);
        // Must come before initTitleBar and bindClickListeners, because both use fields that
        // initViews fills.
        initViews();
        initTitleBar();
        bindClickListeners();
        return rootView;
    }

    private void initViews() {
        titleBar = rootView.findViewById(R.id.me_tbTitle);
        userName = rootView.findViewById(R.id.me_user_name);
        userLevel = rootView.findViewById(R.id.me_user_level);
        logoutButton = rootView.findViewById(R.id.me_logout_btn);
        cacheText = rootView.findViewById(R.id.me_tv_clear_cache);
        avatarView = rootView.findViewById(R.id.me_iv_avatar);
        redDot = rootView.findViewById(R.id.me_iv_red_dot);
        aboutUsLayout = rootView.findViewById(R.id.me_about_us);
        clearCacheLayout = rootView.findViewById(R.id.me_clear_cache);
        testLayout = rootView.findViewById(R.id.me_test_class);
        // When testing is off the row is GONE, so the me_test_class case in onClick cannot be
        // reached.
        if (UserManager.getInstance().isTestEnabled())
            testLayout.setVisibility(View.VISIBLE);
        else
            testLayout.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        titleBar.hideLeftButton();
        titleBar.setTitle(R.string.main_me);
    }

    private void bindClickListeners() {
        aboutUsLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        testLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the size is current after returning from other screens.
        loadCacheSize();
    }

    private void loadCacheSize() {
        // The supplier computes the size through CacheManager, and the observer writes it into
        // cacheText. The value is cast to String, so anything else would throw ClassCastException
        // in onNext. FileSizeUtils.parseSize must later be able to read that same text.
        disposable = new TaskChain()
                .from(new TaskChain.ValueSupplier() {
                    @Override
                    public Object get() {
                        return CacheManager.getCacheSize(activity);
                    }
                })
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        cacheText.setText((String) o);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.me_clear_cache:
                // The shown text is captured before clearing. The confirmation toast therefore
                // reports the size that was freed, not the size reloaded afterwards.
                final String cacheSize = cacheText.getText().toString();
                // If the displayed size parses to zero, only the "already cleared" toast is shown
                // and no dialog opens.
                if (FileSizeUtils.parseSize(cacheSize) == 0) {
                    ToastUtil.show(R.string.me_cleared);
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessage(R.string.whether_clear);
                    dialog.setNegativeButton(R.string.common_cancel, new OnClickListener() {
                        @Override public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.common_sure, new OnClickListener() {
                        @SuppressLint("StringFormatInvalid")
                        @Override public void onClick(View view) {
                            CacheManager.clearCache(activity);
                            // Reloading right after clearing updates cacheText to the new, smaller
                            // size.
                            loadCacheSize();
                            ToastUtil.show(getString(R.string.have_clear_cache, cacheSize));
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.me_logout_btn:
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setMessage(R.string.whether_logout);
                dialog.setNegativeButton(R.string.common_cancel, new OnClickListener() {
                    @Override public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.common_sure, new OnClickListener() {
                    @Override public void onClick(View view) {
                        // Logout happens only on confirm; cancel only dismisses the dialog.
                        logout();
                    }
                });
                dialog.show();
                break;
            case R.id.me_test_class:
                //显示dialog，输入int类型的课堂序号，点击确定就跳转到课堂
                testDialog = new InputDialog(activity);
                testDialog.setNegativeButton(R.string.common_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = testDialog.getEditText();
                        // The keyboard is hidden only while the host activity exists and is not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            KeyboardUtils.hideKeyboard(getActivity(), editText);
                        }
                    }
                });
                testDialog.setPositiveButton(R.string.common_sure, new OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                            EditText editText = testDialog.getEditText();
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                KeyboardUtils.hideKeyboard(getActivity(), editText);
                            }
                            // The input is trimmed first, so whitespace-only input counts as empty
                            // and " 12 " parses as 12.
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                ToastUtil.show(R.string.me_input_code);
                            } else {
                                // Text that is not a number, or is outside the int range, throws
                                // and lands in the catch below.
                                pendingCode = Integer.parseInt(editText.getText().toString().trim());
                                // The cast requires the host to be a MainActivity. Any exception
                                // inside the try, including a failed cast, ends in the same "enter
                                // a correct code" toast.
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).enterClass(2, pendingCode, true);
                            }
                        } catch (Exception e) {
                            ToastUtil.show(R.string.me_input_right_code);
                        }
                    }
                });
                testDialog.show();
                break;
        }
    }

    private void logout() {
        // User state is cleared first. The login screen then opens and the host finishes, so Back
        // does not lead back to this screen.
        UserManager.getInstance().logout();
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
    }

    /**
     * 显示用户的信息
     */
    public void showUserInfo(UserInfoBean userInfoBean) {
        // A null bean is ignored, and the views keep whatever they showed before.
        if (userInfoBean != null) {
            // A sex value of 2 selects the female drawable for ImageLoader; any other value
            // selects the male one. The same test picks the icon beside the name below.
            if (userInfoBean.getSex() == 2) {
                ImageLoader.load(activity, avatarView, userInfoBean.getPortrait(), R.drawable.me_avatar_female);
            } else {
                ImageLoader.load(activity, avatarView, userInfoBean.getPortrait(), R.drawable.me_avatar_male);
            }
            userName.setText(userInfoBean.getName());
            // The level is inserted into the me_level format string rather than shown as a bare
            // number.
            userLevel.setText(getString(R.string.me_level, userInfoBean.getLevel()));
            if (userInfoBean.getSex() == 2) {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_sex_female, 0);
            } else {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_sex_male, 0);
            }
        }
    }

    public  void showRedDot() {
        // The flag is read from the host, which must be a MainActivity for the cast to succeed.
        if (((MainActivity) activity).shouldShowRedDot) {
            // The dot changes and the log is written only on the GONE-to-VISIBLE transition.
            // Nothing in this method ever hides it again.
            if (redDot.getVisibility()==View.GONE){
                Logger.log("---->shouldShowRedDot  "+((MainActivity) activity).shouldShowRedDot);
                redDot.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // This runs here rather than in onCreateView because it needs titleBar, which is
            // already found by now. It is skipped when there is no host activity.
            immersionBar = StatusBarHelper.with(getActivity(), this);
            immersionBar.titleBar(titleBar).darkFont(true, 0.2f).fitsSystemWindows(false).init();
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the superclass.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The helper stays null if onViewCreated had no activity, hence the check.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
