/*
 * Lays pages out left to right in one row, not reversed, and adds nothing else to
 * LinearLayoutManager.
 */
package com.calmevex.library.widget.banner;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 轮播图的布局：横向排列，每页占满 BannerPager 的宽度。
 */
public class BannerLayoutManager extends LinearLayoutManager {

    public BannerLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
