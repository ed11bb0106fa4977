/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): recording events. */
package com.tt.listener;

public interface OnRecordListener {

    void onRecordStart();

    /** vadStatus: 0 no voice yet, 1 voice, 2 end of speech; soundIntensity: 0-100. */
    void onRecording(int vadStatus, int soundIntensity);

    /** result: the engine's final JSON. */
    void onRecordEnd(String result);
}
