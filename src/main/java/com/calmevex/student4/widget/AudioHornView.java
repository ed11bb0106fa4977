/*
 * Shows a speaker icon that animates as sound waves: four stacked images, with the static icon
 * shown at rest and the main icon plus inner and outer wave layers shown while animating. Callers
 * set the two volatile flags through setIsPlaying and setShouldPlayAnimate, then call
 * startAnimation. That starts a background thread which keeps cycling the wave layers while both
 * flags stay true. All visibility changes are posted to the hosting activity's UI thread, while
 * the sleeps between them run on the background thread.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;
import com.calmevex.library.base.BaseActivity;
import com.calmevex.student4.R;

public class AudioHornView extends FrameLayout {
    private BaseActivity activity;
    private ImageView hornNormal;
    private ImageView hornMain;
    private ImageView hornInner;
    private ImageView hornOuter;
    /**
     * Volatile because the worker thread from startAnimation reads these flags in its loop while
     * the setters write them from another thread; the loop runs only while both are true.
     */
    private volatile boolean isPlaying;
    private volatile boolean shouldPlayAnimate;

    public AudioHornView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity or this cast fails; every visibility change later
        // goes through this field's runOnUiThread.
        activity = (BaseActivity) context;
        initHornViews();
    }

    private void initHornViews() {
        hornNormal = new ImageView(activity);
        hornNormal.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        hornNormal.setImageResource(R.drawable.homework_normal_horn);
        addView(hornNormal);

        hornMain = new ImageView(activity);
        hornMain.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        hornMain.setImageResource(R.drawable.homework_unnormal_horn_main);
        hornMain.setVisibility(GONE);
        addView(hornMain);

        hornInner = new ImageView(activity);
        hornInner.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        hornInner.setImageResource(R.drawable.homework_unnormal_horn_inner);
        hornInner.setVisibility(GONE);
        addView(hornInner);

        hornOuter = new ImageView(activity);
        hornOuter.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        hornOuter.setImageResource(R.drawable.homework_unnormal_horn_outer);
        hornOuter.setVisibility(GONE);
        addView(hornOuter);
    }

    /**
     * Each call starts a new thread and keeps no reference to it, so only the flags stop it. Set
     * both flags to true first, or the loop body never runs and the thread goes straight to the
     * ending below.
     */
    public void startAnimation() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPlaying && shouldPlayAnimate) {
                    Logger.log("----> is doing animate ", new Object[0]);
                    // Passes the flag values read now, and the posted runnable uses those copies
                    // rather than the fields at the time it runs. It hides the wave layers before
                    // each cycle.
                    updateHornVisibility(isPlaying, shouldPlayAnimate);
                    // Blocks this thread for up to 900 ms, so a flag change is only seen at the
                    // next loop check.
                    cycleHornFrames();
                }

                // Only when both flags are false does the horn play one last sweep before the
                // static icon returns: inner at 300 ms, then outer at 600 ms. If only one flag is
                // false, the images are reset at once without the sweep.
                if (!isPlaying && !shouldPlayAnimate) {
                    try {
                        Thread.sleep(300L);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hornInner.setVisibility(VISIBLE);
                            }
                        });
                        Thread.sleep(300L);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hornOuter.setVisibility(VISIBLE);
                            }
                        });
                        // Runs after the sweep with the flags read again; if both are still false,
                        // this restores the static icon. An interrupt during either sleep skips
                        // this reset.
                        updateHornVisibility(isPlaying, shouldPlayAnimate);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateHornVisibility(isPlaying, shouldPlayAnimate);
                }
            }
        });
        t.start();
    }

    /**
     * Reads the wave layers' visibility once, and that snapshot picks one step sequence; the three
     * conditions never overlap. From both hidden it shows inner at 300 ms, outer at 600 ms and
     * clears both at 900 ms. From inner only it adds outer, then clears, 600 ms in all. From both
     * shown it clears after 300 ms. With only the outer layer shown, no case matches and the
     * method returns at once.
     */
    private void cycleHornFrames() {
        int frame1 = hornInner.getVisibility();
        int frame2 = hornOuter.getVisibility();
        if (frame1 == GONE && frame2 == GONE) {
            try {
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornInner.setVisibility(VISIBLE);
                    }
                });
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornOuter.setVisibility(VISIBLE);
                    }
                });
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornInner.setVisibility(GONE);
                        hornOuter.setVisibility(GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (frame1 != GONE && frame2 == GONE) {
            try {
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornOuter.setVisibility(VISIBLE);
                    }
                });
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornInner.setVisibility(GONE);
                        hornOuter.setVisibility(GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (frame1 != GONE && frame2 != GONE) {
            try {
                Thread.sleep(300L);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hornInner.setVisibility(GONE);
                        hornOuter.setVisibility(GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the UI thread and returns without waiting. With both flags true, the main icon
     * replaces the static one and the wave layers are hidden; otherwise the static icon returns
     * and the other three are hidden.
     */
    private void updateHornVisibility(final boolean playing, final boolean animate) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playing && animate) {
                    if (hornNormal.getVisibility() == VISIBLE) {
                        hornNormal.setVisibility(GONE);
                    }
                    if (hornMain.getVisibility() == GONE) {

                        hornMain.setVisibility(VISIBLE);
                    }
                    if (hornInner.getVisibility() == VISIBLE) {
                        hornInner.setVisibility(GONE);
                    }
                    if (hornOuter.getVisibility() == VISIBLE) {
                        hornOuter.setVisibility(GONE);
                    }
                } else {
                    if (hornNormal.getVisibility() == GONE) {
                        hornNormal.setVisibility(VISIBLE);
                    }
                    if (hornMain.getVisibility() == VISIBLE) {
                        hornMain.setVisibility(GONE);
                    }
                    if (hornInner.getVisibility() == VISIBLE) {
                        hornInner.setVisibility(GONE);
                    }
                    if (hornOuter.getVisibility() == VISIBLE) {
                        hornOuter.setVisibility(GONE);
                    }
                }
            }
        });
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setShouldPlayAnimate(boolean shouldPlayAnimate) {
        this.shouldPlayAnimate = shouldPlayAnimate;
    }
}
