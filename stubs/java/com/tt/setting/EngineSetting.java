/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): engine settings. */
package com.tt.setting;

import android.content.Context;

import com.tt.listener.OnInitEngineListener;
import com.tt.util.AiUtil;
import com.tt.util.MyUtil;

import java.io.File;

public class EngineSetting {

    private static EngineSetting instance;

    private final Context context;
    private String userId = "";
    private boolean vadEnabled = false;
    /** Trailing silence that ends speech, in 10 ms units. */
    private int vadSeek = 60;
    private boolean sdkLogEnabled = false;
    private String serverAddress = "";
    /** Seconds. */
    private int connectTimeout = 20;
    /** Seconds. */
    private int serverTimeout = 60;
    private boolean useOnlineProvision = false;
    private boolean needUpdateOnlineProvision = false;
    private OnInitEngineListener onInitEngineListener;

    private EngineSetting(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSetting(context);
        }
        return instance;
    }

    /** A fresh setting with the default values, for a native (on-device) engine. */
    public EngineSetting getDefaultNativeInstance() {
        return new EngineSetting(context);
    }

    /** A fresh setting with the default values, for a cloud engine. */
    public EngineSetting getDefaultCloudInstance() {
        return new EngineSetting(context);
    }

    /** The provision file in the external files folder, or null when there is none. */
    public File getDefaultProvisionFile() {
        File file = new File(AiUtil.externalFilesDir(context), MyUtil.PROVISION_FILE_NAME);
        return file.isFile() ? file : null;
    }

    public String getNativeResourcePath() {
        return AiUtil.externalFilesDir(context) + "/skegn";
    }

    public EngineSetting setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public EngineSetting setVADEnabled(boolean enabled) {
        this.vadEnabled = enabled;
        return this;
    }

    public boolean isVADEnabled() {
        return vadEnabled;
    }

    public EngineSetting setVadSeek(int seek) {
        this.vadSeek = seek;
        return this;
    }

    public int getVadSeek() {
        return vadSeek;
    }

    public boolean isSDKLogEnabled() {
        return sdkLogEnabled;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public EngineSetting setUseOnlineProvision(boolean use) {
        this.useOnlineProvision = use;
        return this;
    }

    public boolean isUseOnlineProvision() {
        return useOnlineProvision;
    }

    public EngineSetting setNeedUpdateOnlineProvision(boolean need) {
        this.needUpdateOnlineProvision = need;
        return this;
    }

    public boolean isNeedUpdateOnlineProvision() {
        return needUpdateOnlineProvision;
    }

    public EngineSetting setOnInitEngineListener(OnInitEngineListener listener) {
        this.onInitEngineListener = listener;
        return this;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }
}
