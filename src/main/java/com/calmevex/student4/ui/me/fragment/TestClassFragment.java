/*
 * Shows the trial class screen where the student types an invitation code. onCreateView binds the
 * views, focuses the code field and disables the enter button, then attaches the root, watcher,
 * clear and enter listeners, which all reach back into the package-private fields. onPause hides
 * the soft keyboard.
 */
package com.calmevex.student4.ui.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;

/**
 * 个人中心-体验更多课程
 */
public class TestClassFragment extends BaseFragment {
    /**
     * 体验班班级码编辑框
     */
    EditText invitationCodeInput;
    /**
     * 清除所有
     */
    ImageView clearAllButton;
    /**
     * 根布局
     */
    RelativeLayout rootLayout;

    /**
     * Stays disabled until InvitationCodeWatcher sees text that is not blank.
     */
    TextView enterClassroomButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_class, container, false);
        bindViews(view);
        // bindViews must run first because the listeners are attached to the views it finds.
        bindListeners();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is null if a pause comes before onCreateView has bound it.
        if (invitationCodeInput != null)
            AppUtils.hideSoftInputNow(getContext(), invitationCodeInput);

    }

    private void bindViews(View view){
        invitationCodeInput = (EditText)view.findViewById(R.id.me_test_class_invitation_code);
        clearAllButton = (ImageView) view.findViewById(R.id.me_test_class_clear_all);
        rootLayout =(RelativeLayout)view.findViewById(R.id.rlRoot);
        enterClassroomButton = (TextView) view.findViewById(R.id.me_test_class_enter_classroom);
        invitationCodeInput.requestFocus();
        // Starts disabled because the field is empty when the screen opens and the watcher only
        // runs on later changes.
        enterClassroomButton.setEnabled(false);
    }

    private void bindListeners() {
        TestClassRootClickListener rootClickListener = new TestClassRootClickListener(this);
        rootLayout.setOnClickListener(rootClickListener);
        invitationCodeInput.addTextChangedListener(new InvitationCodeWatcher(this));
        clearAllButton.setOnClickListener(new ClearInputClickListener(this));
        enterClassroomButton.setOnClickListener(new EnterClassroomClickListener(this));
    }
}
