/*
 * Centered dialog that asks whether the user is a student or a parent and reports the choice
 * through UserTypeListener before closing, while cancel closes it without a callback. onCreate
 * sets the content view, sizes the window to its content and then wires the buttons.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calmevex.student4.R;

public class UserTypeDialog extends BaseDialog {

    private TextView studentView;

    private TextView parentView;

    private TextView cancelView;

    public UserTypeDialog(@NonNull Context context, UserTypeListener listener) {
        super(context, R.style.translucentDialogTheme);
        this.listener = listener;
    }

    /**
     * Must run after setContentView, because it looks up views from that layout.
     */
    protected void initViews() {
        studentView = findViewById(R.id.tvStudent);
        parentView = findViewById(R.id.tvParent);
        cancelView = findViewById(R.id.tvCancel);

        // The listener is optional, and with none a choice only dismisses; it is called before
        // dismiss, so it runs while the dialog is still showing.
        studentView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onStudentSelected();
            }
            dismiss();
        });

        parentView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onParentSelected();
            }
            dismiss();
        });

        cancelView.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_type);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        initViews();
    }

    public interface UserTypeListener {

        void onStudentSelected();

        void onParentSelected();

    }

    /**
     * Set once in the constructor and may be null.
     */
    private UserTypeListener listener;
}
