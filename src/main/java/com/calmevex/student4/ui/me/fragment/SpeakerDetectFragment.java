/*
 * Speaker step of the device check. It plays a bundled song through MediaPlayer while a background
 * thread animates two wave images by the speaker icon. The user's answer on whether the song was
 * heard is stored on the host activity before the flow moves to step 2. Playback and animation
 * start in onResume, onPause pauses playback, and onDetach releases the player. The volatile flags
 * playing and songFinished are shared between the completion callback, clicks, lifecycle methods
 * and the animation thread, which loops only while playing is true.
 */
package com.calmevex.student4.ui.me.fragment;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.student4.R;

import java.io.IOException;

public class SpeakerDetectFragment extends BaseFragment implements View.OnClickListener {
    private AssetManager assetManager;
    /**
     * Created lazily by playSong and, in onDetach, released and set to null, so a later playSong
     * builds and prepares a new player.
     */
    private MediaPlayer mediaPlayer = null;
    private TextView canBeHeardText;
    private TextView cannotBeHeardText;
    private ImageView speakerOne;
    private ImageView speakerTwo;
    private ImageView speakerThree;
    private RelativeLayout speakerLayout;
    /**
     * Volatile because the animation thread polls it while callbacks on the main side change it.
     */
    private volatile boolean playing = false;
    /**
     * Set only by the completion callback, and it enables replay on a tap; a pause leaves it
     * false.
     */
    private volatile boolean songFinished = false;

    @Override
    protected void setupViews(View view) {
        speakerOne = (ImageView) view.findViewById(R.id.sdf_iv_speaker_one);
        speakerTwo = (ImageView) view.findViewById(R.id.sdf_iv_speaker_two);
        speakerThree = (ImageView) view.findViewById(R.id.sdf_iv_speaker_three);
        canBeHeardText = (TextView) view.findViewById(R.id.sdf_tv_can_be_heard);
        cannotBeHeardText = (TextView) view.findViewById(R.id.sdf_tv_can_not_be_heard);
        speakerLayout = (RelativeLayout) view.findViewById(R.id.sdf_iv_speaker);
    }

    @Override
    protected void initData() {
        activity.isDetecting = true;
    }

    @Override
    protected void initListeners() {
        canBeHeardText.setOnClickListener(this);
        cannotBeHeardText.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sdf_tv_can_be_heard:
                activity.setMicrophonePassed(true);
                activity.showStep(2);
                break;
            case R.id.sdf_tv_can_not_be_heard:
                activity.setMicrophonePassed(false);
                activity.showStep(2);
                break;
            case R.id.sdf_iv_speaker:
                // A tap while playing rewinds to the start. After the song has ended, a tap clears
                // the flag, plays again and starts a new animation thread. While paused, neither
                // flag is set, so the tap does nothing.
                if (playing || songFinished) {
                    if (playing) {
                        mediaPlayer.seekTo(0);
                    } else {
                        songFinished = false;
                        playSong();
                        startWaveAnimation();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reuses any existing player and starts a new animation thread; playSong sets
        // playing before that thread first checks it.
        playSong();
        startWaveAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing playing lets the animation thread finish its current frame, leave its loop and
        // show both waves.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting the field to null after release makes the next playSong create a fresh player
        // instead of using the released one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Cycles the speaker waves while the song plays, then shows them all once it stops.
    private void startWaveAnimation() {
        // Each call starts a new thread. Once the loop ends, two 300 ms steps leave both wave
        // images visible as the resting state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    cycleWaves();
                }
                if (!playing) {
                    try {
                        Thread.sleep(300);
                        // View changes are posted with runOnUiThread because this code runs on the
                        // worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                speakerTwo.setVisibility(View.VISIBLE);
                            }
                        });
                        Thread.sleep(300);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                speakerThree.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Both visibilities are read once on the worker thread, and the current frame is finished from
     * that snapshot with a 300 ms pause per step. When both are hidden, it shows the second, then
     * the third, then hides both (about 900 ms). When only the second is visible, it shows the
     * third, then hides both (about 600 ms). When both are visible, it hides them after 300 ms.
     * Since the snapshot is not read again, at most one branch runs per call.
     */
    private void cycleWaves() {
        int speakerTwoVisibility = speakerTwo.getVisibility();
        int speakerThreeVisibility = speakerThree.getVisibility();
        if (speakerTwoVisibility == View.GONE && speakerThreeVisibility == View.GONE) {
            try {
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerTwo.setVisibility(View.VISIBLE);
                    }
                });
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerThree.setVisibility(View.VISIBLE);
                    }
                });
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerTwo.setVisibility(View.GONE);
                        speakerThree.setVisibility(View.GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (speakerTwoVisibility != View.GONE && speakerThreeVisibility == View.GONE) {
            try {
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerThree.setVisibility(View.VISIBLE);
                    }
                });
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerTwo.setVisibility(View.GONE);
                        speakerThree.setVisibility(View.GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (speakerTwoVisibility != View.GONE && speakerThreeVisibility != View.GONE) {
            try {
                Thread.sleep(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speakerTwo.setVisibility(View.GONE);
                        speakerThree.setVisibility(View.GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void playSong() {

        try {
            // The player is built and prepared only once; later calls only start it, and start
            // after completion plays from the beginning.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Clearing playing ends the animation loop, and songFinished lets a tap on
                        // the speaker replay the song.
                        playing = false;
                        songFinished = true;
                    }
                });
                assetManager = activity.getAssets();
                AssetFileDescriptor fileDescriptor = assetManager.openFd("hello_song.mp3");
                try {
                    mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                } finally {
                    // The platform lets the caller close the asset descriptor as soon as
                    // setDataSource returns.
                    fileDescriptor.close();
                }
                // prepare is synchronous, so it blocks the calling thread, here the main thread,
                // while the asset is loaded.
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
            // playing is set only after start returns. On an IOException it stays false, so the
            // animation thread skips its loop and just shows the waves at rest.
            playing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speaker_detect;
    }
}
