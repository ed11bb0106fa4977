/*
 * Keeps TabLayout and ViewPager in step through its superclass and restyles the selected tab by
 * inflating a custom view with larger highlighted text and a short grow animation; deselecting a
 * tab removes that view again.
 */
package com.calmevex.student4.ui.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calmevex.student4.R;

class StudentTabListener extends TabLayout.ViewPagerOnTabSelectedListener {
    final StudentFragment.StudentAdapter adapter;
    final StudentFragment fragment;

    StudentTabListener(StudentFragment fragment, ViewPager viewPager, StudentFragment.StudentAdapter adapter) {
        super(viewPager);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A fresh custom view is inflated on every selection; with a null parent no parent layout
        // params are applied.
        View view = LayoutInflater.from(fragment.context).inflate(R.layout.student_tab_item, null);
        TextView tab_text = view.findViewById(R.id.stuItem);
        tab_text.setTextSize(21f);
        tab_text.setText(tab.getText());
        int color = ContextCompat.getColor(fragment.context, R.color.student_tab_select_color);
        tab_text.setTextColor(color);
        tab.setCustomView(view);
        // The text scales from about 0.76 to full size on both axes together over 150 ms.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(tab_text, "scaleX", 0.7619048f, 1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(tab_text, "scaleY", 0.7619048f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a1, a2);
        set.setDuration(150);
        set.start();
        // Clicks on the custom view go to adapter.selectPage with the tab's position read at click
        // time.
        view.setOnClickListener(v -> adapter.selectPage(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }
}
