/*
 * Stand-in for the Agora RTC SDK's raw audio observer (see RtcEngine, the stand-in engine): it hears
 * the recorded 16-bit PCM frames.
 */
package io.agora.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
