/*
 * A RecyclerView that wraps the caller's Adapter in LoopAdapter. With two or more real pages,
 * LoopAdapter reports LOOP_COUNT virtual positions and maps each one back with position % count.
 * PagerSnapHelper makes every scroll settle on a single page. Auto-play is one Runnable that
 * scrolls one position forward and posts itself again. It runs only while the view is attached,
 * not touched and holding more than one page, and restartAutoPlay() cancels and reschedules it
 * when any of these or the data change.
 */
package com.calmevex.library.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 轮播图：横向逐页滑动，多于一页时首尾相接并每隔几秒自动翻到下一页；手指按住时暂停。
 * 页面由 {@link Adapter} 提供，数据变化后调用 {@link #refresh()}。
 */
public class BannerPager extends RecyclerView {

    /**
     * Time between automatic page turns, in milliseconds.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000L;
    /**
     * 多页时的虚拟页数，起始位置在中间，两个方向都能一直滑
     */
    private static final int LOOP_COUNT = 10000;

    /**
     * 轮播图的数据适配器，position 为实际页的下标
     */
    public abstract static class Adapter<VH extends BannerViewHolder> {
        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    /**
     * 一页的 ViewHolder，getView 按 id 查找并缓存子视图
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The first lookup of an id searches itemView and later ones read the cache, which stays
         * valid while the holder is reused with the same layout.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }

    private Adapter<BannerViewHolder> bannerAdapter;
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private boolean attached;
    private boolean touching;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (!canAutoPlay()) {
                return;
            }
            int current = currentPosition();
            // Before anything is laid out there is no child; the scroll is skipped but the task
            // still posts itself again.
            if (current != NO_POSITION) {
                smoothScrollToPosition(current + 1);
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerPager(@NonNull Context context) {
        this(context, null);
    }

    public BannerPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
        // Set while bannerAdapter is still null; LoopAdapter then reports 0 items, so none of its
        // methods that read bannerAdapter are called.
        setAdapter(loopAdapter);
    }

    @SuppressWarnings("unchecked")
    public void setBannerAdapter(Adapter<? extends BannerViewHolder> adapter) {
        // The unchecked cast holds because LoopAdapter only hands the adapter back holders it
        // created itself.
        bannerAdapter = (Adapter<BannerViewHolder>) adapter;
        refresh();
    }

    /**
     * 页面数据变化后重新显示，从第一页开始
     */
    public void refresh() {
        // The adapter is notified before the count is read and the position chosen, so the scroll
        // targets the new data.
        loopAdapter.notifyDataSetChanged();
        int count = realCount();
        if (count > 1) {
            int middle = LOOP_COUNT / 2;
            // Starts on a multiple of count, which is the first real page. For example, with 3
            // pages, 5000 - 5000 % 3 = 4998, and 4998 % 3 = 0, leaving about 5000 pages in each
            // direction.
            scrollToPosition(middle - middle % count);
        } else if (count == 1) {
            // With a single page, LoopAdapter reports one position and nothing loops.
            scrollToPosition(0);
        }
        restartAutoPlay();
    }

    private int realCount() {
        return bannerAdapter == null ? 0 : bannerAdapter.getItemCount();
    }

    private boolean canAutoPlay() {
        // All four must hold: after detaching, during a touch or with one page, the task stops
        // posting itself again.
        return attached && !touching && realCount() > 1 && getLayoutManager() != null;
    }

    private int currentPosition() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return NO_POSITION;
        }
        // 翻页停稳后只有一页在屏上；滑动中取左边那页
        return getChildAdapterPosition(child);
    }

    private void restartAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (canAutoPlay()) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Handled in dispatchTouchEvent, which sees the event before children or scroll handling,
        // so any press on the pager pauses auto-play.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(autoPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // After the finger lifts, the next automatic turn waits a full interval.
            restartAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // The task is removed on detach; the attach handler posts it again.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    /**
     * 把虚拟位置映射到实际页
     */
    private class LoopAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return bannerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            // Every virtual position maps to a real page, for example position 4999 with 3 pages
            // binds page 1.
            bannerAdapter.onBindViewHolder(holder, position % realCount());
        }

        @Override
        public int getItemViewType(int position) {
            return bannerAdapter.getItemViewType(position % realCount());
        }

        @Override
        public int getItemCount() {
            int count = realCount();
            // With 0 or 1 real pages the real count is used, so there is no looping.
            return count > 1 ? LOOP_COUNT : count;
        }
    }
}
