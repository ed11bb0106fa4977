/*
 * Stores app settings and the signed-in user's data in the private SharedPreferences file
 * "pdabc_stu4_setting", where every value, strings included, is Java-serialized and then
 * Base64-encoded. All public getters and setters go through readSerialized and putSerialized, so a
 * key must be read back with the same Java type it was written with. The user bean and config bean
 * are also cached in memory after their first read. Reads of a missing key fall back to a default.
 * Other utilities in this package reach the stored user id, phone, token and line settings through
 * the shared instance.
 */
package com.calmevex.student4.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.entity.ConfigData;
import com.calmevex.student4.entity.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地设置存储，值序列化后以Base64字符串保存
 *
 * @Fields p_n       : Phone
 * @Fields u_if      : UserInfo
 * @Fields sw_sta    : switch state
 * @Fields c_c       : config bean data
 * @Fields s_res     : session result
 * @Fields dns_rep   : dns replacement
 * @Fields dns_ori   : dns origin
 * @Fields dns_json  : dns json format data
 * @Fields dns_id    : dnsid
 * @Fields p_eye     : eye protection
 * @Fields 4n_sh_t   : shareToken
 * @Fields guide_1_6 : guide shown
 */
public class AppPrefs {
    /**
     * Lazily created by getInstance; the constructor is also public, and any other instance keeps
     * its own userInfo and configData caches.
     */
    private static AppPrefs instance;
    /**
     * Stays null when no Application object exists at construction. In that case every write
     * returns without storing and every read yields its default.
     */
    private SharedPreferences prefs;
    /**
     * In-memory copy of the "u_if" bean. Changes made directly on the returned object are not
     * persisted until setUserInfo is called with it again.
     */
    private UserInfoBean userInfo;
    /**
     * In-memory copy of the "c_c" bean, filled on first getConfigData or by setConfigData.
     */
    private ConfigData configData;

    public AppPrefs() {
        if (PDApplication.getApplication() != null) {
            prefs = PDApplication.getApplication().getSharedPreferences("pdabc_stu4_setting",
                                                                        Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取当前实例
     *
     * @return instance
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * 保存用户信息
     *
     * @param userInfo bean
     */
    public synchronized void setUserInfo(UserInfoBean userInfo) {
        // The cache is set only after the write has been queued, so the next getUserInfo returns
        // this same object without deserializing it again.
        putSerialized("u_if", userInfo);
        this.userInfo = userInfo;
    }

    /**
     * Never returns null: it tries the cache, then the stored "c_c" value, then a new empty
     * ConfigData. That fresh bean is cached but not written back to preferences.
     */
    public ConfigData getConfigData() {
        if (configData == null) {
            configData = readSerialized("c_c");
        }
        if (configData == null) {
            configData = new ConfigData();
        }
        return configData;
    }

    public int getDnsId() {
        return getIntPref("dns_id");
    }

    public String getDnsJson() {
        return getStringPref("dns_json", "");
    }

    public String getDnsOri() {
        return getStringPref("dns_ori", "");
    }

    public void setDnsOri(String origin) {
        setStringPref("dns_ori", origin);
    }

    public void setPhone(String phone) {
        setStringPref("p_n", phone);
    }

    public void setShareToken(String token) {
        setStringPref("4n_sh_t", token);
    }

    public void setSessionRes(String session) {
        setStringPref("s_res", session);
    }

    public String getSessionRes() {
        return getStringPref("s_res", "");
    }

    public String getSwitchState() {
        return getStringPref("sw_sta", "");
    }

    /**
     * Reads the id from the bean returned by getUserInfo(), which is never null.
     */
    public int getUserId() {
        return getUserInfo().getId();
    }

    /**
     * Same three-step fallback as getConfigData, under the instance lock. getUserId,
     * getAccessToken and both type checks rely on it never returning null.
     */
    public synchronized UserInfoBean getUserInfo() {
        if (userInfo == null) {
            userInfo = readSerialized("u_if");
        }
        if (userInfo == null) {
            userInfo = new UserInfoBean();
        }
        return userInfo;
    }

    public boolean isGuideShown() {
        return getBooleanPref("guide_1_6");
    }

    public boolean isTypeOne() {
        // True only when the stored or fresh bean reports type 1; isTypeThreeOrZero below accepts
        // 3 or 0.
        return getUserInfo().getType() == 1;
    }

    public boolean isTypeThreeOrZero() {
        int type = getUserInfo().getType();
        return type == 3 || type == 0;
    }

    /**
     * 清除用户相关的本地数据
     */
    public synchronized void clearUserData() {
        // The cache is dropped first so the next getUserInfo re-reads storage, and finds nothing
        // because "u_if" is removed just after. The cached config bean and the DNS, phone,
        // eye-mode and guide keys are left untouched.
        userInfo = null;
        removePref("u_if");
        removePref("s_d_d");
        removePref("s_res");
        removePref("sw_sta");
        removePref("4n_sh_t");
    }

    /**
     * 获取客户端的一个键值对
     *
     * @param key key
     * @return object
     */
    private <T> T readSerialized(String key) {
        // Returns null in three cases: no preferences, no stored string, or deserialization
        // throws. The exception is only printed, so callers see it as a missing value.
        Object object = null;
        if (prefs == null) {
            return null;
        }
        String base64Value = prefs.getString(key, null);
        if (base64Value == null) {
            return null;
        }
        // Reverses putSerialized: the Base64 text is decoded to the bytes written by
        // ObjectOutputStream, then read back as one object.
        byte[] data = Base64.decode(base64Value.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast to T is unchecked here. A type mismatch only fails in the caller's assignment;
        // for example, getIntPref on a key that holds a String throws ClassCastException there.
        return (T) object;
    }

    public long getLongPref(String key) {
        Long mSerialized = readSerialized(key);
        if (mSerialized == null) {
            return 0;
        } else {
            return mSerialized.longValue();
        }
    }

    public void removePref(String key) {
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    public void setDnsJson(String json) {
        setStringPref("dns_json", json);
    }

    public String getDnsRep() {
        return getStringPref("dns_rep", "");
    }

    public String getPhone() {
        return getStringPref("p_n", "");
    }

    public boolean isEyeMode() {
        return getBooleanPref("p_eye");
    }

    public String getShareToken() {
        return getStringPref("4n_sh_t", "");
    }

    public void setSwitchState(String value) {
        setStringPref("sw_sta", value);
    }

    public String getAccessToken() {
        return getUserInfo().getAccessToken();
    }

    public void setDnsRep(String replacement) {
        setStringPref("dns_rep", replacement);
    }

    public void setConfigData(ConfigData data) {
        this.configData = data;
        putSerialized("c_c", data);
    }

    public void setEyeMode(boolean isEye) {
        putBooleanPref("p_eye", isEye);
    }

    public int getIntPref(String key) {
        // Returns 0 for a missing or unreadable key, so a stored 0 and an absent value look the
        // same.
        Integer mSerialized = readSerialized(key);
        if (mSerialized == null) {
            return 0;
        } else {
            return mSerialized.intValue();
        }
    }

    public void setGuideShown(boolean guideShown) {
        putBooleanPref("guide_1_6", guideShown);
    }

    public void setDnsId(int id) {
        putIntPref("dns_id", id);
    }

    public void setStringPref(String key, String value) {
        putSerialized(key, value);
    }

    public void putBooleanPref(String key, boolean value) {
        putSerialized(key, value);
    }

    public boolean getBooleanPref(String key) {
        Boolean mSerialized = readSerialized(key);
        if (mSerialized == null) {
            return false;
        } else {
            return mSerialized.booleanValue();
        }
    }

    public void putIntPref(String key, int value) {
        putSerialized(key, value);
    }

    public void putLongPref(String key, long value) {
        putSerialized(key, value);
    }

    public String getStringPref(String key, String defaultValue) {
        String mSerialized = readSerialized(key);
        if (mSerialized == null) {
            return defaultValue;
        } else {
            return mSerialized;
        }
    }

    /**
     * Each value becomes one Base64 string. For example, an int is boxed to Integer, serialized,
     * encoded and stored under its key. Any serialization error is printed and the key is left
     * unchanged.
     */
    private <T> void putSerialized(String key, T object) {
        try {
            if (prefs == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] data = baos.toByteArray();
            String bytesBase64 = new String(Base64.encode(data, Base64.DEFAULT));
            // apply() updates the in-memory preference map at once and writes to disk in the
            // background, so a read right after this call already sees the new value.
            prefs.edit().putString(key, bytesBase64).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
