/*
 * Wraps a native speech-evaluation engine (SkEgn) behind one shared instance. An init method
 * builds a JSON config, creates the engine with skegn_new and stores the handle in the static
 * engine field. startRecord then builds a JSON request in params, calls skegn_start and streams
 * recorded audio through skegn_feed until stopRecord calls skegn_stop. Engine output arrives on
 * the native callback, is turned into Handler messages, and the handler built by
 * getHandlerOnMainThread passes them to the init and record listeners. An init method must run
 * first, because it sets mHandler, mCurrentEngine and engine, and it saves the serial number that
 * initParams later reads back from SharedPreferences.
 */
package com.tt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.tt.listener.OnInitEngineListener;
import com.tt.listener.OnRecordListener;
import com.tt.setting.EngineSetting;
import com.tt.setting.RecordSetting;
import com.tt.util.AiUtil;
import com.tt.util.HandlerUtils;
import com.tt.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CODE_ values double as Message.what codes: init and record steps post them to mHandler, and
 * the switch in getHandlerOnMainThread maps each one it handles to a listener callback.
 */
public class SkEgnManager {

    /**
     * create engine failed
     */
    public static final int CODE_CREATE_ENGINE_FAIL = 0;

    /**
     * start init engine
     */
    public static final int CODE_START_INIT_ENGINE = 1;
    /**
     * init engine success
     */
    public static final int CODE_INIT_ENGINE_SUCCESS = 2;
    /**
     * init engine failed
     */
    public static final int CODE_INIT_ENGINE_FAILED = 3;

    /**
     * skegn_start failed
     */
    public static final int CODE_SKEGN_START_FAIL = -1;
    /**
     * prepare record
     */
    public static final int CODE_RECORD_START = 5;
    /**
     * recording
     */
    public static final int CODE_RECORD_RECORDING = 6;
    /**
     * record end
     */
    public static final int CODE_RECORD_END = 7;

    /**
     * Set by checkProvisionFile, saveProvision or the setting's default in the four-argument
     * native init, then checked for existence before the engine is created; recycle clears it.
     */
    private File provisionFile = null;
    /**
     * Native handle returned by skegn_new, where 0 means no engine. It is static, so every SkEgn
     * call in this class, including the recorder's feed callback, reads the current value at call
     * time.
     */
    public static long engine;
    private Context mContext;
    /**
     * Fetched lazily from STRecorder.getInstance the first time a recording starts, and dropped by
     * recycle after being stopped.
     */
    private STRecorder recorder = null;
    /**
     * Rebuilt from scratch by each initParams call; its string form is the request passed to
     * skegn_start.
     */
    private JSONObject params = null;
    private static final String TAG = "17kouyu";
    /**
     * Null while no engine is set up, otherwise SERVER_TYPE_CLOUD or SERVER_TYPE_NATIVE. It is
     * sent as coreProvideType, and the native value makes initParams add the stored serial number.
     */
    private String mCurrentEngine;
    public static final String SERVER_TYPE_CLOUD = "cloud";
    public static final String SERVER_TYPE_NATIVE = "native";
    /**
     * Created by the first getInstance call and kept with that first Context; the Context passed
     * to later calls is ignored.
     */
    private static SkEgnManager mSkEgnManager;
    /**
     * Taken from the EngineSetting in the four-argument init methods; the handler reads it when
     * each init message is dispatched.
     */
    private OnInitEngineListener mOnInitEngineListener;
    private OnRecordListener mOnRecordListener;
    private Handler mHandler;
    /**
     * Loaded from the SharedPreferences flag of the same name before checkProvisionFile runs, and
     * decides whether an existing provision file may be reused.
     */
    private boolean isObtainProvisionSuccess;

    public enum engine_status {
        IDLE,
        RECORDING,
        STOP
    }

    /**
     * Becomes RECORDING only after skegn_start succeeds; stopRecord uses it to call skegn_stop
     * only during a live session, and init and recycle reset it to STOP.
     */
    engine_status engineStatus = engine_status.IDLE;

    /**
     * Last serial number parsed from a MyUtil.getSerialNumber result; the same value is committed
     * to SharedPreferences, which is where initParams reads it.
     */
    private String mSerialNumber = "";

    private SkEgnManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single shared manager, so all callers share one engine handle, one
     * recorder and one set of listeners.
     */
    public static SkEgnManager getInstance(Context context) {
        if (mSkEgnManager == null) {
            mSkEgnManager = new SkEgnManager(context);
        }
        return mSkEgnManager;
    }

    /**
     * Three-argument native init: it sets no init listener and posts no init messages, so only the
     * log shows whether creation worked. The serial number is fetched before the config is built
     * so that native requests can carry it.
     */
    public void initNativeEngine(String appKey, String secretKey, String userId) {

        if (!checkAppKeyAndSecretKey(appKey, secretKey)) return;
        // The handler is obtained before the engine exists, so that record callbacks from later
        // sessions have a target.
        getHandlerOnMainThread();
        Log.e(TAG, "mHandler===>" + mHandler);

        // Deletes any engine from an earlier init before a new one is created, so only one handle
        // is held at a time.
        if (mCurrentEngine != null) {
            SkEgn.skegn_delete(engine);
            engine = 0;
            engineStatus = engine_status.STOP;
            mCurrentEngine = null;
        }
        //Set the user id (the id of the user of the current APP)
        EngineSetting.getInstance(mContext).setUserId(userId);

        // Stores the serial number in SharedPreferences for initParams to add to native requests
        // later.
        getSerialNumber(appKey, secretKey);
        EngineSetting native_setting = EngineSetting.getInstance(mContext).getDefaultNativeInstance();

        JSONObject cfg = new JSONObject();
        try {
            File file = native_setting.getDefaultProvisionFile();
            // Without a provision file the method stops here, leaving engine at 0 and
            // mCurrentEngine null.
            if (file == null) {
                Log.e(TAG, "证书文件不存在");
                return;
            }
            cfg.put("provision", file.getAbsolutePath());
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);

            JSONObject vad = new JSONObject();
            // The engine config takes flags as integers, so true and false are sent as 1 and 0.
            vad.put("enable", native_setting.isVADEnabled() ? 1 : 0);
            vad.put("seek", native_setting.getVadSeek());
            cfg.put("vad", vad);

            JSONObject sdkLog =  new JSONObject();
            sdkLog.put("enable", native_setting.isSDKLogEnabled() ? 1 : 0);
            // The SDK log goes to sdklog.txt in the app's external files directory whenever
            // logging is enabled.
            sdkLog.put("output", AiUtil.externalFilesDir(mContext) + "/sdklog.txt");
            cfg.put("sdkLog", sdkLog);

            cfg.put("provision", native_setting.getDefaultProvisionFile().getAbsolutePath());
            cfg.put("native", native_setting.getNativeResourcePath());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every occurrence of the secret key is masked before logging. checkAppKeyAndSecretKey has
        // already rejected an empty key, so the replace always has text to match.
        Log.e(TAG, "初始化参数cfg===>" + cfg.toString().replace(secretKey, "***"));
        // mCurrentEngine is set before creation is tried, so it keeps the native value even when
        // skegn_new returns 0.
        mCurrentEngine = SERVER_TYPE_NATIVE;
        engine = SkEgn.skegn_new(cfg.toString(), mContext);

        if (engine != 0) {
            Log.e(TAG, "初始化引擎成功");
        } else {
            Log.e(TAG, "初始化引擎失败");
        }
    }

    /**
     * Three-argument cloud init: it uses the default cloud settings, needs no provision file or
     * serial number, and posts no init messages to a listener.
     */
    public void initCloudEngine(String appKey, String secretKey, String userId) {

        if (!checkAppKeyAndSecretKey(appKey, secretKey)) return;
        getHandlerOnMainThread();
        Log.e(TAG, "mHandler===>" + mHandler);

        if (mCurrentEngine != null) {
            SkEgn.skegn_delete(engine);
            engine = 0;
            engineStatus = engine_status.STOP;
            mCurrentEngine = null;
        }
        //Set the user id (the id of the user of the current APP)
        EngineSetting.getInstance(mContext).setUserId(userId);

        EngineSetting cloud_setting = EngineSetting.getInstance(mContext).getDefaultCloudInstance();

        JSONObject cfg = new JSONObject();
        try {
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);

            JSONObject vad = new JSONObject();
            vad.put("enable", cloud_setting.isVADEnabled() ? 1 : 0);
            vad.put("seek", cloud_setting.getVadSeek());
            cfg.put("vad", vad);

            JSONObject sdkLog =  new JSONObject();
            sdkLog.put("enable", cloud_setting.isSDKLogEnabled() ? 1 : 0);
            sdkLog.put("output", AiUtil.externalFilesDir(mContext) + "/sdklog.txt");
            cfg.put("sdkLog", sdkLog);

            JSONObject cloud = new JSONObject();
            cloud.put("server", cloud_setting.getServerAddress());
            cloud.put("connectTimeout", cloud_setting.getConnectTimeout());
            cloud.put("serverTimeout", cloud_setting.getServerTimeout());
            // When the configured server differs from the built-in default address string,
            // serverList is sent as an empty string; with the default address the key is left out.
            if (!"ws://api.17kouyu.com:8080".equals(cloud_setting.getServerAddress())) {
                cloud.put("serverList", "");
            }
            cfg.put("cloud", cloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "初始化参数cfg===>" + cfg.toString().replace(secretKey, "***"));
        mCurrentEngine = SERVER_TYPE_CLOUD;
        engine = SkEgn.skegn_new(cfg.toString(), mContext);

        if (engine != 0) {
            Log.e(TAG, "初始化引擎成功");
        } else {
            Log.e(TAG, "初始化引擎失败");
        }
    }

    /**
     * Replays the last recording through the recorder, and does nothing if no recording has
     * started since the last recycle.
     */
    public void playback() {

        if (recorder != null)
            recorder.playback();
    }

    /**
     * release resources
     */
    public void recycle() {

        //free some resources

        mCurrentEngine = null;

        // Recycle stops the recorder before deleting the engine, so the feed callback stops before
        // the handle it passes is deleted; engine is then zeroed.
        provisionFile = null;

        if (recorder != null) {
            recorder.stop();
            recorder = null;

        }

        // skegn_delete is only called on a non-zero handle, so calling recycle twice deletes the
        // engine only once.
        if (SkEgnManager.engine != 0) {
            SkEgn.skegn_delete(SkEgnManager.engine);
            SkEgnManager.engine = 0;
            engineStatus = engine_status.STOP;
        }

    }

    /**
     * @param refText  text
     * @param coreType level type
     * @param qType    question mode
     * @param listener record listener
     */
    public void startRecord(String coreType, String refText, int qType, OnRecordListener listener) {

        // The recorder is fetched lazily, so startRecord works without any earlier recorder setup,
        // but engine must already hold a handle from an init method.
        if (recorder == null) {
            recorder = STRecorder.getInstance();
        }
        mOnRecordListener = listener;

        // Fills params for this request. An empty coreType leaves params as an empty JSON object,
        // and that is what skegn_start then receives.
        initParams(coreType, refText, qType);

        // skegn_start writes an id into this 64-byte buffer. Trimming strips the trailing zero
        // bytes, so an id "abc" followed by 61 zeros names the file "abc.wav".
        byte[] data = new byte[64];
        int ret = SkEgn.skegn_start(engine, params.toString(), data, callback, mContext);

        // A return of -1 means the engine refused the request. stopRecord then resets the status
        // to STOP, and no message reaches the record listener.
        if (ret == -1) {
            Log.e(TAG, "skegn_start failed");
            stopRecord();
        } else {
            engineStatus = engine_status.RECORDING;
            String name = new String(data).trim() + ".wav";
            // The default location is a record folder inside the app's internal files directory.
            String filepath = AiUtil.getFilesDir(mContext).getPath() + "/record/" + name;
            // CODE_RECORD_START is posted before the recorder starts, so onRecordStart arrives
            // through the handler rather than on this thread.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SkEgnManager.CODE_RECORD_START);
            }
            recorder.start(filepath, new STRecorder.Callback() {
                @Override
                public void run(byte[] data, int size) {
                    // Each audio chunk the recorder delivers is handed straight to the engine,
                    // with size giving how many bytes of data are valid.
                    SkEgn.skegn_feed(engine, data, size);
                }
            });
        }
    }

    /**
     * stop record
     */
    public void stopRecord() {
        // Stops audio capture first, so no more chunks are fed once the engine is told to stop.
        if (recorder != null)
            recorder.stop();
        // skegn_stop runs only for a live session, so a second stopRecord or one after a failed
        // start does not stop the engine again. The final result then arrives through the callback
        // as CODE_RECORD_END.
        if (engineStatus == engine_status.RECORDING)
            SkEgn.skegn_stop(engine);
        engineStatus = engine_status.STOP;
    }

    /**
     * start record with some setting
     * @param setting
     * @param listener record listener
     */
    public void startRecord(RecordSetting setting, OnRecordListener listener) {
        // Unlike the other overload, this one needs a RecordSetting; its getRecordFilePath and
        // getRecordName must return non-null strings because isEmpty is called on them.
        if (setting == null) {
            Log.e(TAG, "RecordSetting instance is required!");
            return;
        }
        if (recorder == null) {
            recorder = STRecorder.getInstance();
        }

        String recordFilePath = setting.getRecordFilePath();
        String recordName = setting.getRecordName();
        mOnRecordListener = listener;

        // Builds the request from every field of the setting, including optional flags the
        // string-based overload never sends.
        initParams(setting);

        byte[] data = new byte[64];
        int ret = SkEgn.skegn_start(engine, params.toString(), data, callback, mContext);

        if (ret == -1) {
            Log.e(TAG, "skegn_start failed");
            stopRecord();
        } else {
            engineStatus = engine_status.RECORDING;
            // An empty path falls back to the default record folder and an empty name to the
            // engine id. For example, path "/sdcard/x", empty name and id "abc" give
            // "/sdcard/x/abc.wav".
            String path = recordFilePath.isEmpty()? AiUtil.getFilesDir(mContext).getPath() + "/record/" : recordFilePath;
            String name = recordName.isEmpty()? new String(data).trim() + ".wav" : recordName;
            String filepath = path + "/" + name;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SkEgnManager.CODE_RECORD_START);
            }
            recorder.start(filepath, new STRecorder.Callback() {
                @Override
                public void run(byte[] data, int size) {
                    SkEgn.skegn_feed(engine, data, size);
                }
            });
        }
    }

    /**
     * Native result callback: only JSON-type messages are handled, decoded from the first size
     * bytes. Text containing vad_status becomes a CODE_RECORD_RECORDING message with two ints in a
     * Bundle, and any other JSON is passed on as the final result. Nothing is posted while
     * mHandler is null.
     */
    private SkEgn.skegn_callback callback = new SkEgn.skegn_callback() {
        @Override
        public int run(byte[] id, int type, byte[] message, int size) {
            if (type == SkEgn.SKEGN_MESSAGE_TYPE_JSON) {
                String json = new String(message, 0, size).trim();
                if (mHandler != null) {
                    // This is a substring test, not a parse, so any JSON text that contains the
                    // vad_status key counts as a recording-status update.
                    if (json != null && json.contains("vad_status")) {
                        try {
                            vadObj = new JSONObject(json);
                            Message msg = new Message();
                            msg.what = SkEgnManager.CODE_RECORD_RECORDING;
                            Bundle bundle = new Bundle();
                            bundle.putInt("vad_status", vadObj.getInt("vad_status"));
                            bundle.putInt("sound_intensity", vadObj.getInt("sound_intensity"));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "vad_status===>" + vadObj.getInt("vad_status") + "; sound_intensity===>" + vadObj.getInt("sound_intensity"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = SkEgnManager.CODE_RECORD_END;
                        msg.obj = json;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            // Returns 0 for every message, whatever its type.
            return 0;
        }
    };
    /**
     * Holds the last parsed status object; it is only read inside the callback that set it.
     */
    private JSONObject vadObj;

    /**
     * Picks the RecordSetting constructor by coreType: open.eval uses refText and qType,
     * align.eval uses refText only, and any other type passes coreType and refText. The setting
     * then supplies the audio fields and the reference text or audio.
     */
    public void initParams(String coreType, String refText, int qType) {

        // start init params
        params = new JSONObject();

        // An empty or null coreType returns early, leaving params as the empty object created just
        // before.
        if (coreType == null || "".equals(coreType)) {
            Log.e(TAG, "coreType is required!");
            return;
        }

        // A null refText is turned into an empty string before any RecordSetting constructor sees
        // it.
        if (refText == null) {
            refText = "";
        }
        RecordSetting setting;
        if ("open.eval".equals(coreType)) {
            setting = new RecordSetting(refText, qType);
        } else if ("align.eval".equals(coreType)) {
            setting = new RecordSetting(refText);
        } else {
            setting = new RecordSetting(coreType, refText);
        }

        try {
            //app info (required)
            params.put("coreProvideType", mCurrentEngine); //Set the server access type: cloud server (cloud) or native server (native)

            /*** application section (required) **/
            JSONObject app = new JSONObject();
            // The user id comes from the EngineSetting singleton, where every init method stores
            // it.
            app.put("userId", EngineSetting.getInstance(mContext).getUserId());
            params.put("app", app);

            /*** audio section (required) **/
            JSONObject audio = new JSONObject();
            audio.put("audioType", setting.getAudioType());
            audio.put("sampleRate", setting.getSampleRate());
            audio.put("channel", setting.getChannel());
            // Samples are always declared as 2 bytes each, and the audio is always declared as
            // speex-compressed.
            audio.put("sampleBytes", 2);
            audio.put("compress", "speex"); //Use the speex compression algorithm to compress the recording

            params.put("audio", audio);

            /*** request section (required) **/
            JSONObject request = new JSONObject();
            request.put("coreType", coreType);

            // Only open.eval requests carry qType.
            if ("open.eval".equals(coreType))
                request.put("qType", qType);

            // align.eval sends reference audio in place of reference text; every other type sends
            // refText.
            if ("align.eval".equals(coreType))
                request.put("refAudio", setting.getRefAudio());
            else
                request.put("refText", setting.getRefText());

            // Native requests take the serial number from SharedPreferences, defaulting to an
            // empty string if none was ever saved. It is placed at the top level of params, not
            // inside request.
            if (SERVER_TYPE_NATIVE.equals(mCurrentEngine)) {
                SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                String sn = sp.getString("serialNumber", "");
                params.put("serialNumber", sn);
            }
            params.put("request", request);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // params holds no secret key, so it is logged in full.
        Log.e(TAG, "上传参数params===>" + params.toString());

    }

    /**
     * init params with some setting
     * @param setting
     */
    public void initParams(RecordSetting setting) {
        // start init params
        params = new JSONObject();

        // setting must not be null. An empty coreType returns with params left as an empty object.
        if (setting.getCoreType() == null || "".equals(setting.getCoreType()))  {
            Log.e(TAG, "coreType is required!");
            return;
        }

        try {
            //app info (required)
            params.put("coreProvideType", mCurrentEngine); //Set the server access type: cloud server (cloud) or native server (native)

            /*** application section (required) **/
            JSONObject app = new JSONObject();
            app.put("userId", EngineSetting.getInstance(mContext).getUserId());
            params.put("app", app);

            /*** audio section (required) **/
            JSONObject audio = new JSONObject();
            audio.put("audioType", setting.getAudioType());
            audio.put("sampleRate", setting.getSampleRate());
            audio.put("channel", setting.getChannel());
            audio.put("sampleBytes", 2);
            audio.put("compress", "speex"); //Use the speex compression algorithm to compress the recording

            params.put("audio", audio);

            /*** request section (required) **/
            JSONObject request = new JSONObject();
            request.put("coreType", setting.getCoreType());

            // open.eval requests also carry qType and keywords from the setting.
            if ("open.eval".equals(setting.getCoreType())) {
                request.put("qType", setting.getqType());
                request.put("keywords", setting.getKeywords());
            }
            if ("align.eval".equals(setting.getCoreType()))
                request.put("refAudio", setting.getRefAudio());
            else
                request.put("refText", setting.getRefText());

            // Boolean options are sent as 1 or 0, like the flags in the engine config.
            request.put("getParam", setting.isNeedRequestParamsInResult() ? 1 : 0);
            request.put("paragraph_need_word_score", setting.isNeedWordScoreInParagraph() ? 1 : 0);
            request.put("attachAudioUrl", setting.isNeedAttachAudioUrlInResult() ? 1 : 0);
            request.put("phoneme_output", setting.isNeedPhonemeOutputInWord() ? 1 : 0);
            request.put("dict_type", setting.getDict_type());
            request.put("scale", setting.getScale());
            request.put("precision", setting.getPrecision());
            request.put("slack", setting.getSlack());
            request.put("agegroup", setting.getAgegroup()); //Age group parameter
            params.put("request", request);

            // Same test as SERVER_TYPE_NATIVE, so only native requests carry the stored serial
            // number.
            if ("native".equals(mCurrentEngine))  {
                SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                String sn = sp.getString("serialNumber", "");
                params.put("serialNumber", sn);
            }

            params.put("soundIntensityEnable", setting.isNeedSoundIntensity() ? 1 : 0); // 1 means want recording status callback with sound intensity, 0 means not

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "上传参数params===>" + params.toString());
    }

    /**
     * Rejects null or empty keys and logs which one is missing. The app key is checked first, so
     * when both are missing only the app key is reported.
     */
    private boolean checkAppKeyAndSecretKey(String compoundAppKey, String compoundSecretKey) {

        if (compoundAppKey == null || "".equals(compoundAppKey)) {
            Log.e(TAG, "appkey is required!");
            return false;
        }
        if (compoundSecretKey == null || "".equals(compoundSecretKey)) {
            Log.e(TAG, "secretkey is required!");
            return false;
        }
        return true;

    }

    /**
     * 获取当前app的序列号
     */
    private void getSerialNumber(String appKey, String secretKey) {

        // Sends the app and secret keys as JSON to MyUtil.getSerialNumber, which is expected to
        // return JSON with a serialNumber field.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appKey", appKey);
            obj.put("secretKey", secretKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs a separate call to MyUtil.getSerialNumber; the result that gets parsed comes from
        // another call below.
        Log.e(TAG, "result===>" + MyUtil.getSerialNumber(mContext, obj.toString()));

        try {
            JSONObject result = new JSONObject(MyUtil.getSerialNumber(mContext, obj.toString()));
            mSerialNumber = result.getString("serialNumber");
            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // commit writes synchronously, so the serial number is stored before the engine config
            // is built and before any initParams call.
            sp.edit().putString("serialNumber", mSerialNumber).commit();
        } catch (JSONException e) {
            // When the result is not valid JSON or has no serialNumber, it is logged raw and the
            // serial number stored earlier is kept.
            Log.e(TAG, MyUtil.getSerialNumber(mContext, obj.toString()));
            e.printStackTrace();
        }
    }

    /**
     * Obtain provision file and serial number, and save locally
     *
     * @param appkey
     * @param secretKey
     */
    private void saveProvision(String appkey, String secretKey) {
        // Like getSerialNumber, but the result must also carry a Base64 provision string, which is
        // decoded and written to skegn.provision in the external files directory.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appKey", appkey);
            obj.put("secretKey", secretKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "result===>" + MyUtil.getSerialNumber(mContext, obj.toString()));

        try {
            JSONObject result = new JSONObject(MyUtil.getSerialNumber(mContext, obj.toString()));
            mSerialNumber = result.getString("serialNumber");

            // If the provision field is missing, the JSON branch below runs and provisionFile is
            // not set by this call.
            String provision = result.getString("provision");
            //save sn
            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            sp.edit().putString("serialNumber", mSerialNumber).commit();

            // provisionFile is set before the write is tried, so it points at the path even if
            // writing fails; native init then checks exists before using it.
            provisionFile = new File(mContext.getExternalFilesDir(null), "skegn.provision");

            try {
                byte[] bPro = Base64.decode(provision.getBytes(), Base64.DEFAULT);

                FileOutputStream out = new FileOutputStream(provisionFile);
                out.write(bPro);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            Log.e(TAG, "result===>" + MyUtil.getSerialNumber(mContext, obj.toString()));
        }

    }

    /**
     * Four-argument cloud init: same config as the three-argument version, but the setting
     * supplies the values and listener, and init progress is posted as messages. A null setting
     * falls back to the three-argument version.
     */
    public void initCloudEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        if (!checkAppKeyAndSecretKey(appKey, secretKey)) return;

        getHandlerOnMainThread();
        Log.e(TAG, "mHandler===>" + mHandler);

        if (setting == null) {
            initCloudEngine(appKey, secretKey, userId);
            return;
        }

        if (mCurrentEngine != null) {
            SkEgn.skegn_delete(engine);
            engine = 0;
            engineStatus = engine_status.STOP;
            mCurrentEngine = null;
        }

        //Set the user id (the id of the user of the current APP)
        EngineSetting.getInstance(mContext).setUserId(userId);

        //start init engine
        mOnInitEngineListener = setting.getOnInitEngineListener();
        // Posted before the config is built, so onStartInitEngine always comes before success or
        // failure in this method.
        mHandler.sendEmptyMessage(CODE_START_INIT_ENGINE);

        EngineSetting cloud_setting = setting;

        JSONObject cfg = new JSONObject();
        try {
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);

            JSONObject vad = new JSONObject();
            vad.put("enable", cloud_setting.isVADEnabled() ? 1 : 0);
            vad.put("seek", cloud_setting.getVadSeek());
            cfg.put("vad", vad);

            JSONObject sdkLog =  new JSONObject();
            sdkLog.put("enable", cloud_setting.isSDKLogEnabled() ? 1 : 0);
            sdkLog.put("output", AiUtil.externalFilesDir(mContext) + "/sdklog.txt");
            cfg.put("sdkLog", sdkLog);

            JSONObject cloud = new JSONObject();
            cloud.put("server", cloud_setting.getServerAddress());
            cloud.put("connectTimeout", cloud_setting.getConnectTimeout());
            cloud.put("serverTimeout", cloud_setting.getServerTimeout());
            if (!"ws://api.17kouyu.com:8080".equals(cloud_setting.getServerAddress())) {
                cloud.put("serverList", "");
            }
            cfg.put("cloud", cloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "初始化参数cfg===>" + cfg.toString().replace(secretKey, "***"));
        mCurrentEngine = SERVER_TYPE_CLOUD;

        engine = SkEgn.skegn_new(cfg.toString(), mContext);

        if (engine != 0) {
            Log.e(TAG, "初始化引擎成功");
            // After a successful init with online provision, the saved flags mark the provision as
            // obtained. isFirst is cleared only when updates are requested, so later checks reuse
            // the stored file instead of fetching again.
            if (setting.isUseOnlineProvision()) {
                SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                sp.edit().putBoolean("isObtainProvisionSuccess", true).commit();
                if (setting.isNeedUpdateOnlineProvision()) {
                    SharedPreferences sp2 = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    sp2.edit().putBoolean("isFirst", false).commit();
                }
            }
            mHandler.sendEmptyMessage(CODE_INIT_ENGINE_SUCCESS);
        } else {
            Log.e(TAG, "初始化引擎失败");
            // Failure shows up only as a 0 handle; the listener learns of it through
            // onInitEngineFailed.
            mHandler.sendEmptyMessage(CODE_INIT_ENGINE_FAILED);
        }
    }

    /**
     * Four-argument native init: it finds the provision file online or from the setting, posts
     * init progress to the setting's listener and creates the engine. A null setting falls back to
     * the three-argument version.
     */
    public void initNativeEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        if (!checkAppKeyAndSecretKey(appKey, secretKey)) return;

        getHandlerOnMainThread();
        Log.e(TAG, "mHandler===>" + mHandler);

        if (setting == null) {
            initNativeEngine(appKey, secretKey, userId);
            return;
        }

        if (mCurrentEngine != null) {
            SkEgn.skegn_delete(engine);
            engine = 0;
            engineStatus = engine_status.STOP;
            mCurrentEngine = null;
        }

        //Set the user id (the id of the user of the current APP)
        EngineSetting.getInstance(mContext).setUserId(userId);

        // With online provision, the saved success flag decides whether checkProvisionFile reuses
        // or refetches the file. Otherwise the setting's own file is used and only the serial
        // number is fetched.
        if (setting.isUseOnlineProvision()) {
            isObtainProvisionSuccess = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("isObtainProvisionSuccess", false);
            checkProvisionFile(appKey, secretKey, setting.isNeedUpdateOnlineProvision());

        } else {
            provisionFile = setting.getDefaultProvisionFile();
            getSerialNumber(appKey, secretKey);
        }

        //start init engine
        mOnInitEngineListener = setting.getOnInitEngineListener();
        // Posted before the provision check below. If that check returns, the listener has
        // received only onStartInitEngine.
        mHandler.sendEmptyMessage(CODE_START_INIT_ENGINE);

        JSONObject cfg = new JSONObject();
        try {

            // A provision file that is null or missing on disk ends init here: no engine is
            // created and no success or failure message is posted.
            if (provisionFile == null || !provisionFile.exists()) {
                Log.e(TAG, "证书文件不存在");
                return;
            }

            cfg.put("provision", provisionFile.getAbsolutePath());
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);

            JSONObject vad = new JSONObject();
            vad.put("enable", setting.isVADEnabled() ? 1 : 0);
            vad.put("seek", setting.getVadSeek());
            cfg.put("vad", vad);

            JSONObject sdkLog =  new JSONObject();
            sdkLog.put("enable", setting.isSDKLogEnabled() ? 1 : 0);
            sdkLog.put("output", AiUtil.externalFilesDir(mContext) + "/sdklog.txt");
            cfg.put("sdkLog", sdkLog);

            // The native engine also needs the resource path from the setting; cloud configs do
            // not have this key.
            cfg.put("native", setting.getNativeResourcePath());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "初始化参数cfg===>" + cfg.toString().replace(secretKey, "***"));
        mCurrentEngine = SERVER_TYPE_NATIVE;

        engine = SkEgn.skegn_new(cfg.toString(), mContext);

        // The provision flags are updated only when the engine was really created, so a failed
        // init leaves them as they were.
        if (engine != 0) {
            if (setting.isUseOnlineProvision()) {
                SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                sp.edit().putBoolean("isObtainProvisionSuccess", true).commit();
                if (setting.isNeedUpdateOnlineProvision()) {
                    SharedPreferences sp2 = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    sp2.edit().putBoolean("isFirst", false).commit();
                }
            }
            Log.e(TAG, "初始化引擎成功");
            mHandler.sendEmptyMessage(CODE_INIT_ENGINE_SUCCESS);
        } else {
            Log.e(TAG, "初始化引擎失败");
            mHandler.sendEmptyMessage(CODE_INIT_ENGINE_FAILED);
        }
    }

    /**
     * check if exists provision
     * @param appKey
     * @param secretKey
     * @param isNeedUpdateOnlineProvision
     */
    private void checkProvisionFile(String appKey, String secretKey, boolean isNeedUpdateOnlineProvision) {
        // Chooses between reusing skegn.provision and fetching it again. With updates on, the
        // first run deletes the file and fetches; later runs reuse it, or fetch if none exists.
        // With updates off, a saved success flag means reuse or fetch. Without that flag, a file
        // reported by MyUtil.isExistsProvisionFileInDD is deleted before fetching.
        File diskDir = mContext.getExternalFilesDir(null);
        // Lists the external files directory, where saveProvision writes the provision file.
        File[] files = diskDir.listFiles();
        if (isNeedUpdateOnlineProvision) {
            boolean isFirst = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("isFirst", true);

            if (isFirst) {
                // The old file is deleted so that saveProvision writes a fresh one in its place.
                for (File f : files) {
                    if ("skegn.provision".equals(f.getName())) {
                        f.delete();
                    }
                }
                saveProvision(appKey, secretKey);
            } else {
                // The reuse branches only set provisionFile when a file named skegn.provision is
                // present.
                for (File f : files) {
                    if ("skegn.provision".equals(f.getName())) {
                        provisionFile = f;
                    }
                }
                // A reuse that found no file clears the success flag in memory and fetches a new
                // provision.
                if (provisionFile == null) {
                    isObtainProvisionSuccess = false;
                    saveProvision(appKey, secretKey);
                }
            }
        } else {
            if (isObtainProvisionSuccess) {
                for (File f : files) {
                    if ("skegn.provision".equals(f.getName())) {
                        provisionFile = f;
                    }
                }
                if (provisionFile == null) {
                    isObtainProvisionSuccess = false;
                    saveProvision(appKey, secretKey);
                }
            } else {
                // The existing file is deleted only when MyUtil reports one, and a new provision
                // is fetched in every case in this branch.
                if (MyUtil.isExistsProvisionFileInDD(mContext)) {
                    for (File f : files) {
                        if ("skegn.provision".equals(f.getName())) {
                            f.delete();
                        }
                    }
                }
                saveProvision(appKey, secretKey);
            }
        }
    }

    /**
     * Each call replaces mHandler with a new handler from HandlerUtils, whose callback maps each
     * posted code to a listener method. Listeners are read when a message is handled, so the most
     * recently set listener receives it.
     */
    private void getHandlerOnMainThread() {
        mHandler = HandlerUtils.getInstance().getUIHandlerCB(new HandlerUtils.HandlerDispose() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SkEgnManager.CODE_START_INIT_ENGINE:
                        if (mOnInitEngineListener != null) {
                            mOnInitEngineListener.onStartInitEngine();
                        }
                        break;
                    case SkEgnManager.CODE_INIT_ENGINE_FAILED:
                        if (mOnInitEngineListener != null) {
                            mOnInitEngineListener.onInitEngineFailed();
                        }
                        break;
                    case SkEgnManager.CODE_INIT_ENGINE_SUCCESS:
                        if (mOnInitEngineListener != null) {
                            mOnInitEngineListener.onInitEngineSuccess();
                        }
                        break;
                    case SkEgnManager.CODE_RECORD_START:
                        Log.e(TAG, "SkEgnManager.CODE_RECORD_START");
                        if (mOnRecordListener != null) {
                            mOnRecordListener.onRecordStart();
                        }
                        break;
                    case SkEgnManager.CODE_RECORD_END:
                        Log.e(TAG, "SkEgnManager.CODE_RECORD_END");
                        if (mOnRecordListener != null) {
                            // msg.obj holds the raw JSON result text that the native callback put
                            // there.
                            mOnRecordListener.onRecordEnd((String) msg.obj);
                        }
                        break;
                    case SkEgnManager.CODE_RECORD_RECORDING:
                        Log.e(TAG, "SkEgnManager.CODE_RECORD_RECORDING");
                        // Bundle.getInt returns 0 for a missing key, so an absent value reaches
                        // onRecording as 0.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            int vad_status = bundle.getInt("vad_status");
                            int sound_intensity = bundle.getInt("sound_intensity");
                            if (mOnRecordListener != null) {
                                mOnRecordListener.onRecording(vad_status, sound_intensity);
                            }
                        }
                        break;
                }
            }
        });
    }
}
