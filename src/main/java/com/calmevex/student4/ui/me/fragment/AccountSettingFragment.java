/*
 * Builds the account settings screen: onCreateView inflates the layout, binds the views, fills in
 * the class names and phone number from AppPrefs, then wires the modify-password row to open
 * PasswordActivity. The class row and divider are only made visible when isTypeThreeOrZero holds;
 * otherwise they keep the visibility the layout gives them. The data is read once, when the view
 * is created, and nothing in this class refreshes it later.
 */
package com.calmevex.student4.ui.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.me.activity.PasswordActivity;

import java.util.List;

/**
 * 个人中心-账号设置
 */
public class AccountSettingFragment extends BaseFragment {
    /**
     * 学生所在的班级
     */
    private View dividerView;
    private RelativeLayout currentClassRow;
    private TextView currentClassText;

    /**
     * 修改密码
     */
    private RelativeLayout modifyPasswordRow;
    /**
     * Filled with the phone number stored in AppPrefs.
     */
    private TextView phoneNumberText;

    /**
     * 点击修改密码 跳转修改密码页面
     */
    private void showModifyPasswordPage() {
        // Only registers the click handler, so it must run after bindViews has set
        // modifyPasswordRow.
        modifyPasswordRow.setOnClickListener((View v) -> {
            Intent intent = new Intent(getActivity(), PasswordActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);
        // bindViews has to come first because the two calls after it write to the views it looks
        // up.
        bindViews(view);
        showAccountInfo();
        showModifyPasswordPage();
        return view;
    }

    private void bindViews(View view) {
        dividerView = view.findViewById(R.id.me_account_divider);
        currentClassRow = view.findViewById(R.id.me_account_current_class);
        currentClassText = view.findViewById(R.id.tv_current_class_content);
        phoneNumberText = view.findViewById(R.id.me_account_phone_number);
        modifyPasswordRow = view.findViewById(R.id.me_account_modify_password);

        // This branch only shows the row and divider; nothing here hides them.
        if (AppPrefs.getInstance().isTypeThreeOrZero()){
            currentClassRow.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理显示班级名称逻辑
     */
    private void showClassNames(UserInfoBean userInfoBean) {
        List<String> classNames;
        // showAccountInfo passes null, so the list comes from the user info cached in AppPrefs; a
        // non-null bean is used instead when given.
        if (userInfoBean == null){
            classNames = AppPrefs.getInstance().getUserInfo().getClasses();
        }else{
            classNames = userInfoBean.getClasses();
        }
        // A null or empty list shows the not-joined text. One class shows its name, and two or more
        // are joined with a slash, e.g. "A/B".
        if (classNames != null){
            //设置班级信息
            if (classNames.size() == 0){
                //表示尚未加入班级
                currentClassText.setText(R.string.me_not_join_class);
            }else if (classNames.size() == 1){
                currentClassText.setText(classNames.get(0));
            }else{
                currentClassText.setText(TextUtils.join("/", classNames));
            }
        }else{
            //表示尚未加入班级
            currentClassText.setText(R.string.me_not_join_class);
        }
    }

    /**
     * Both values come from AppPrefs rather than from a network call.
     */
    private void showAccountInfo() {
        //显示班级名称
        showClassNames(null);
        //显示手机号
        phoneNumberText.setText(AppPrefs.getInstance().getPhone());
    }
}
