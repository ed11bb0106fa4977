/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): engine init events. */
package com.tt.listener;

public interface OnInitEngineListener {

    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed();
}
