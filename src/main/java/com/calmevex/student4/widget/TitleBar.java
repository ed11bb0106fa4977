/*
 * Title bar view that inflates its own layout with a left button, a title and a right button, and
 * gives access to them through getters and title setters. Each constructor runs initViews.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.calmevex.student4.R;

public class TitleBar extends FrameLayout {

    private ImageView leftButton;

    private TextView titleView;

    private ImageView rightButton;

    public TitleBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // In the layout editor nothing is inflated, so the child fields stay null and the getters
        // return null.
        if (isInEditMode()) {
            return;
        }
        // attachToRoot true adds the inflated views as children of this FrameLayout, so
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.ivLeft);
        rightButton = findViewById(R.id.ivRight);
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public ImageView getRightImageView() {
        return rightButton;
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Requires initViews to have inflated the layout first.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }
}
