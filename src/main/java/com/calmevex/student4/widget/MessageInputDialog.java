/*
 * Extends the confirm dialog with a text field and a clear button inflated from a stub. It wires
 * four helpers: ClearClickListener, ClearVisibilityWatcher, DismissClickListener and
 * SoftInputFocusListener.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.calmevex.student4.R;

public class MessageInputDialog extends ConfirmDialog {

    private Context context;

    /**
     * Package-private, like clearButton, so the helper listeners can reach it; null until
     * initViews has run.
     */
    EditText inputEdit;

    ImageView clearButton;

    private LinearLayout noteLayout;

    public MessageInputDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    @Override
    public void dismiss() {
        // Focus is cleared and the keyboard hidden before super.dismiss, while the dialog is still
        // showing.
        inputEdit.clearFocus();
        AppUtils.hideSoftInput(context, inputEdit);
        super.dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A ViewStub can be inflated only once, so initViews must not run twice for one dialog.
        View stubView = ((ViewStub) findViewById(R.id.stub_message_dialog_test_class)).inflate();
        noteLayout = findViewById(R.id.message_dialog_note);
        inputEdit = stubView.findViewById(R.id.message_dialog_et_invitation_code);
        clearButton = stubView.findViewById(R.id.message_dialog_iv_clear_all);

        noteLayout.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
        // Replaces any click listener already set on the inherited confirmButton.
        confirmButton.setOnClickListener(new DismissClickListener(this));
        inputEdit.addTextChangedListener(new ClearVisibilityWatcher(this));
        inputEdit.setOnFocusChangeListener(new SoftInputFocusListener(this));
    }

}
