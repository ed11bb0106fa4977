/*
 * Saves the server's client configuration in AppPrefs and passes its voice-evaluation file entry
 * to FileUtil.checkEvaluateUpdate; on failure nothing is written.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.ClientConfigBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.FileUtil;

class ClientConfigCallback extends ResultObserver<ClientConfigBean> {
    final MainActivity activity;

    ClientConfigCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ClientConfigBean data) {
        // A null body or null data skips both the save and the update check.
        if (data != null && data.getData() != null) {
            AppPrefs.getInstance().setConfigData(data.getData());
            FileUtil.checkEvaluateUpdate(data.getData().getVoiceEvaluateFile());
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
    }
}
