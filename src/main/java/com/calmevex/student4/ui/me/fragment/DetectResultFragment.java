/*
 * Final screen of the device check. It reads the three pass flags that the earlier steps stored on
 * the host activity, shows a correct or error icon for each, and shows an overall pass or fail
 * message. Each time the view is built, the overall result is saved under the key isDetectPass in
 * AppPrefs. The finish button hands the same result to the activity and then closes it.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;

public class DetectResultFragment extends BaseFragment implements View.OnClickListener {
    private ImageView speakerResultIcon;
    private ImageView microphoneResultIcon;
    private ImageView cameraResultIcon;
    private TextView finishButton;
    private TextView detectResultText;

    @Override
    protected void setupViews(View view) {
        speakerResultIcon = (ImageView) view.findViewById(R.id.drf_speaker_result);
        microphoneResultIcon = (ImageView) view.findViewById(R.id.drf_microphone_result);
        cameraResultIcon = (ImageView) view.findViewById(R.id.drf_camera_result);
        detectResultText = (TextView) view.findViewById(R.id.drf_detect_result);
        finishButton = (TextView) view.findViewById(R.id.drf_detect_finish);
    }

    @Override
    protected void initData() {
        // No test runs on this screen, so the detecting flag is cleared.
        activity.isDetecting = false;
        if (activity.isMicrophonePassed())
            speakerResultIcon.setImageResource(R.drawable.detect_correct);
        else
            speakerResultIcon.setImageResource(R.drawable.detect_error);
        if (activity.isSpeakerPassed())
            microphoneResultIcon.setImageResource(R.drawable.detect_correct);
        else
            microphoneResultIcon.setImageResource(R.drawable.detect_error);
        if (activity.isCameraPassed())
            cameraResultIcon.setImageResource(R.drawable.detect_correct);
        else
            cameraResultIcon.setImageResource(R.drawable.detect_error);

        // All three must be true; for example, with speaker and microphone passed but camera
        // failed, passed is false, so the fail text is shown and false is saved.
        boolean passed = activity.isMicrophonePassed() && activity.isSpeakerPassed() && activity.isCameraPassed();
        if (passed) {
            detectResultText.setText(R.string.detect_pass);
            AppPrefs.getInstance().putBooleanPref("isDetectPass", true);
        } else {
            detectResultText.setText(R.string.detect_fail);
            AppPrefs.getInstance().putBooleanPref("isDetectPass", false);
        }
    }

    @Override
    protected void initListeners() {
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.drf_detect_finish) {
            // The same three-way AND is worked out again here rather than read back from the
            // preference; the different operand order gives the same value.
            activity.setResultShown(activity.isSpeakerPassed() && activity.isMicrophonePassed() && activity.isCameraPassed());
            // Finishing the host ends the whole check, not just this screen.
            activity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detect_result;
    }
}
