/*
 * A homework result dialog that inflates its layout and finds its views in the constructor, so the
 * setters work right after construction and before show. It cannot be cancelled with back or by
 * touching outside, so closing is left to code such as the button listeners. The counts and the
 * duration are formatted through string resources.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.calmevex.student4.R;

/**
 * 作业结果对话框：答对、答错题数，得分和用时，以及“再做一次”和“完成”两个按钮。
 * A button id of -1 keeps the button's own text.
 */
public class ResultDialog extends BaseDialog {

    private final TextView rightText;
    private final TextView wrongText;
    private final TextView scoreText;
    private final TextView durationText;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public ResultDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        setContentView(R.layout.dialog_homework_result);
        setCancelable(false);
        rightText = findViewById(R.id.hw_result_right);
        wrongText = findViewById(R.id.hw_result_wrong);
        scoreText = findViewById(R.id.hw_result_score);
        durationText = findViewById(R.id.hw_result_duration);
        positiveButton = findViewById(R.id.hw_result_again);
        negativeButton = findViewById(R.id.hw_result_finish);
    }

    public void setPositiveButton(@StringRes int resId, View.OnClickListener listener) {
        setButton(positiveButton, resId, listener);
    }

    public void setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        setButton(negativeButton, resId, listener);
    }

    /**
     * A resId of -1 keeps the layout's text but still replaces the listener. Passing a null
     * listener removes any earlier one.
     */
    private static void setButton(TextView button, int resId, View.OnClickListener listener) {
        if (resId != -1) {
            button.setText(resId);
        }
        button.setOnClickListener(listener);
    }

    public void setRightCount(int count) {
        // The count is passed as the format argument of the resource string, not shown as bare
        // digits.
        rightText.setText(getContext().getString(R.string.homework_result_right, count));
    }

    public void setWrongCount(int count) {
        wrongText.setText(getContext().getString(R.string.homework_result_wrong, count));
    }

    public void setScore(int score) {
        scoreText.setText(String.valueOf(score));
    }

    /** @param duration seconds */
    public void setDuration(int duration) {
        // Seconds are split into whole minutes and the remaining seconds for the format string, so
        // 125 gives 2 and 5.
        durationText.setText(getContext().getString(R.string.homework_result_duration, duration / 60, duration % 60));
    }
}
