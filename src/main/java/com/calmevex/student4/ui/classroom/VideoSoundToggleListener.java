/*
 * Toggles whether a user's sound is silenced in a RoomVideoView, and ignores taps on the signed-in
 * user's own view. Silencing sets the sound level view to zero and hides it. In both directions
 * the icon is swapped and updateSoundIcon is called, and any listener is told the user id and the
 * new silenced state.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;

class VideoSoundToggleListener implements View.OnClickListener {

    final RoomVideoView videoView;

    VideoSoundToggleListener(RoomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        if (videoView.lastUserId == AppPrefs.getInstance().getUserId()) {
            return;
        }
        if (videoView.isSilenced) {
            // Unsilencing only changes the icon here; soundView's volume and visibility are left
            // as they are.
            videoView.isSilenced = false;
            videoView.soundIcon.setImageResource(R.drawable.classroom_icon_sound_normal);
        } else {
            videoView.isSilenced = true;
            videoView.soundView.setVolume(0);
            videoView.soundView.setVisibility(View.INVISIBLE);
            videoView.soundIcon.setImageResource(R.drawable.classroom_icon_sound_silence);
        }
        videoView.updateSoundIcon();
        if (videoView.listener != null) {
            videoView.listener.onStateChanged(videoView.lastUserId, videoView.isSilenced);
        }
    }
}
