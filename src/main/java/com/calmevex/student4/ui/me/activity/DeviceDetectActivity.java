/*
 * Runs a device check by swapping five fragments (start, speaker, microphone, camera, result) in
 * one container through showStep. The start page's button calls startDetecting, which asks for
 * permissions, and onPermissionGranted moves on to the speaker step. Pass flags and the result
 * flag are stored through public setters, and the public isDetecting field decides whether leaving
 * asks for confirmation. Key presses are handled here: the volume keys change the music volume,
 * and Back goes through confirmExit.
 */
package com.calmevex.student4.ui.me.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmevex.student4.R;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.me.fragment.CameraDetectFragment;
import com.calmevex.student4.ui.me.fragment.DetectResultFragment;
import com.calmevex.student4.ui.me.fragment.MicrophoneDetectFragment;
import com.calmevex.student4.ui.me.fragment.SpeakerDetectFragment;
import com.calmevex.student4.ui.me.fragment.StartDetectFragment;
import com.calmevex.student4.widget.TitleBar;
import com.calmevex.student4.widget.ConfirmDialog;

public class DeviceDetectActivity extends PermissionBaseActivity implements OnClickListener {

    private TitleBar titleBar;
    private ImageView leftButton;
    /**
     * Read by confirmExit to choose between showing a confirmation dialog and leaving directly.
     * This class never assigns it.
     */
    public boolean isDetecting;
    /**
     * Comes from the "isFromMe" intent extra and defaults to false when the extra is absent.
     */
    public boolean isFromMe;

    /**
     * All five fragments are created once in initViews, and showStep reuses the same instances on
     * every replace.
     */
    private Fragment startFragment;
    private Fragment speakerFragment;
    private Fragment microphoneFragment;
    private Fragment cameraFragment;
    private Fragment resultFragment;

    // 0 是开始，1 扬声器、2 麦克风、3 摄像头、4 结果。
    private int currentStep;

    /**
     * All three flags start false and change only through their public setters.
     */
    private boolean speakerPassed;
    private boolean microphonePassed;
    private boolean cameraPassed;

    private boolean resultShown;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detect);
        initViews();
        initTitleAndIntent();
        bindListeners();
        showStep(currentStep);
    }

    private void initViews(){
        titleBar = findViewById(R.id.dda_title_bar);
        leftButton = titleBar.getLeftButton();

        startFragment = new StartDetectFragment();
        speakerFragment = new SpeakerDetectFragment();
        microphoneFragment = new MicrophoneDetectFragment();
        cameraFragment = new CameraDetectFragment();
        resultFragment = new DetectResultFragment();
    }

    private void initTitleAndIntent(){
        titleBar.setTitle(R.string.me_device_detect);
        isFromMe = getIntent().getBooleanExtra("isFromMe", false);
    }

    private void bindListeners(){
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivLeft:
                confirmExit();
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // immersionBar is inherited, not declared here. It is set up again on every resume.
        immersionBar.titleBar(titleBar).statusBarDarkFont(true, 0.2f).fitsSystemWindows(false).init();
    }

    /**
     * Every key is consumed by returning true, and super is never called. The volume keys always
     * adjust STREAM_MUSIC with the system volume UI, whatever stream would otherwise be active.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
            // Other keys are swallowed and do nothing.
            default:
                return true;
        }
    }

    private void confirmExit(){
        // While detecting, leaving requires confirming in a dialog.
        if (isDetecting){
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.exit_when_detecting);
            dialog.setNegativeButton(R.string.common_cancel, new OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.common_sure, new OnClickListener() {
                @Override public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();
        }
        else{
            // When not detecting and not opened from Me, Back and the title's left button do
            // nothing, and the activity stays open.
            if (isFromMe) {
                finish();
            }
        }
    }

    /**
     * The start page's button: asks for the camera, then the microphone (type 2); once both are
     * granted, onPermissionGranted shows the speaker step.
     */
    public void startDetecting() {
        requestPermission(2);
    }

    /**
     * 权限请求成功后回调，显示扬声器检测页
     */
    @Override
    public  void onPermissionGranted() {
        super.onPermissionGranted();
        showStep(1);
    }

    public void showStep(int currentStep) {
        // The transaction is begun before the switch. A value outside 0 to 4 matches no case, so
        // the transaction is never committed and the container keeps its current page.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (currentStep) {
            case 0 :
                transaction.replace(R.id.dda_detect_fragment_container, startFragment);
                transaction.commit();
                break;
            //播放音频
            case 1 :
                transaction.replace(R.id.dda_detect_fragment_container, speakerFragment);
                transaction.commit();
                break;
            //打开麦克风
            case 2 :
                transaction.replace(R.id.dda_detect_fragment_container, microphoneFragment);
                transaction.commit();
                break;
            //打开摄像头
            case 3 :
                transaction.replace(R.id.dda_detect_fragment_container, cameraFragment);
                transaction.commit();
                break;
            case 4 :
                transaction.replace(R.id.dda_detect_fragment_container, resultFragment);
                transaction.commit();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    public boolean isSpeakerPassed() {
        return speakerPassed;
    }

    public void setSpeakerPassed(boolean speakerPassed) {
        this.speakerPassed = speakerPassed;
    }

    public boolean isMicrophonePassed() {
        return microphonePassed;
    }

    public void setMicrophonePassed(boolean microphonePassed) {
        this.microphonePassed = microphonePassed;
    }

    public boolean isCameraPassed() {
        return cameraPassed;
    }

    public void setCameraPassed(boolean cameraPassed) {
        this.cameraPassed = cameraPassed;
    }

    /**
     * Only stored; this class has no getter for it.
     */
    public void setResultShown(boolean resultShown) {
        this.resultShown = resultShown;
    }
}
