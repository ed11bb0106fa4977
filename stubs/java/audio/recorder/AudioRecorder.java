/* Stand-in for an audio recorder library (not served): the receiver of its audio and volume. */
package audio.recorder;

public class AudioRecorder {

    public interface Callback {

        /** One buffer of 16-bit PCM samples. */
        void onAudioData(short[] data);

        void onVolume(int volume);
    }
}
