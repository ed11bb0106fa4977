/*
 * Robolectric tests of DeviceDetectActivity opened with the isFromMe extra. They cover a full pass
 * through the speaker, microphone and camera steps, the refusal to start offline, and the
 * confirmation asked before leaving mid-check. ShadowMediaPlayer gives every media source a
 * length, and ShadowAudioRecord feeds generated samples to the microphone step. Both are set
 * inside the tests, and tearDown clears the audio source. Each tap idles the main looper so the
 * next step's fragment is in place before it is read.
 */
package com.calmevex.student4.ui.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmevex.library.widget.VolumeView;
import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The device check, started by its intent (isFromMe): speaker, microphone and camera, then the result. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectActivityTest {

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<DeviceDetectActivity> screen;

    @After
    public void tearDown() {
        // Pausing ends the song, and with it the speaker's wave animation.
        screen.pause().stop().destroy();
        // The audio source is held by the shadow itself, so it is cleared before other tests run.
        ShadowAudioRecord.clearSource();
    }

    private DeviceDetectActivity open(boolean online) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetectActivity.class).putExtra("isFromMe", true);
        screen = Robolectric.buildActivity(DeviceDetectActivity.class, intent).setup();
        DeviceDetectActivity check = screen.get();
        // The network state is applied to the activity after setup, and is read when start is
        // tapped.
        StandIn.setNetwork(online, check);
        return check;
    }

    private static void tap(DeviceDetectActivity check, int id) {
        check.findViewById(id).performClick();
        // Idling after the click lets the fragment transaction for the next step run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachStepIsAnsweredAndThePassIsKept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every media source reports a length of 2000 ms, so the speaker's player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A voice at the microphone: a 200 Hz tone at a tenth of full scale, 16 kHz.
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // at[0] counts samples across reads, so each read continues the wave where the
                    // last one stopped.
                    data[offset + i] = (short) (3277 * Math.sin(2 * Math.PI * 200 * at[0]++ / 16000));
                }
                // As long as the samples last, as a microphone takes.
                try {
                    // At 16 samples per millisecond, size / 16 ms is how long the samples last. An
                    // interrupt ends the read with 0 samples.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        DeviceDetectActivity check = open(true);
        tap(check, R.id.dda_tv_start_device_detect);

        // Speaker: the song plays.
        assertTrue(check.isDetecting);
        Fragment speaker = check.getSupportFragmentManager().findFragmentById(R.id.dda_detect_fragment_container);
        // mediaPlayer is a field of the speaker fragment, read by reflection because the test has
        // no other access to it.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(speaker, "mediaPlayer").isPlaying());
        tap(check, R.id.sdf_tv_can_be_heard);

        // Microphone: the meter follows the voice (about 67 dB).
        VolumeView meter = check.findViewById(R.id.mdf_iv_speaker);
        // The meter is fed from a recording thread, so the test waits for the level rather than
        // reading it once.
        StandIn.await("the level", () -> meter.getProgress() > 60);
        tap(check, R.id.mdf_tv_can_see);

        // Camera: its preview takes the place of the cover.
        ViewGroup camera = check.findViewById(R.id.cdf_fl_camera);
        assertTrue(camera.getChildAt(0) instanceof SurfaceView);
        // The cover over the camera becomes invisible once the preview's SurfaceView is added.
        assertEquals(View.INVISIBLE, check.findViewById(R.id.cdf_fl_camera_over).getVisibility());
        tap(check, R.id.cdf_tv_can_see);

        assertFalse(check.isDetecting);
        // After the last step, the result text and the isDetectPass preference both record the
        // pass.
        assertEquals("设备检测通过，可以正常上课", ((TextView) check.findViewById(R.id.drf_detect_result)).getText().toString());
        assertTrue(AppPrefs.getInstance().getBooleanPref("isDetectPass"));
        tap(check, R.id.drf_detect_finish);
        assertTrue(check.isFinishing());
    }

    @Test
    public void theCheckStartsOnlyOnline() {
        // Offline, tapping start only toasts, and the start button stays on screen.
        DeviceDetectActivity check = open(false);
        tap(check, R.id.dda_tv_start_device_detect);
        assertEquals("网络异常，请稍后重试",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
        assertNotNull(check.findViewById(R.id.dda_tv_start_device_detect));
    }

    @Test
    public void leavingDuringTheCheckAsksFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        DeviceDetectActivity check = open(true);
        tap(check, R.id.dda_tv_start_device_detect);
        // The back arrow during a check opens a dialog, and the activity finishes only after the
        // confirm button is clicked.
        check.findViewById(R.id.ivLeft).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(check.isFinishing());
        confirm.findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(check.isFinishing());
    }
}
