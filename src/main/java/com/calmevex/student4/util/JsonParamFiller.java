/*
 * Adds the fields a request asks for, chosen by name, to a JSON request object, using values from
 * AppPrefs and TabletUtil. fillParams checks each known field name in turn. buildUserInfoJson
 * packs the stored user bean into one JSON string for the "userInfo" field.
 */
package com.calmevex.student4.util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动填充JSON中的参数
 */
public class JsonParamFiller {

    /**
     * Changes and returns the same object it is given; targetData is just another reference to it.
     * Names not checked here are ignored, and a null list throws NullPointerException.
     */
    public static JSONObject fillParams(JSONObject mJsonObject, ArrayList<String> mFiledArray)
            throws JSONException {
        JSONObject targetData = mJsonObject;
        if (mFiledArray.contains("device")) {
            // "Android" is written unless TabletUtil reports a tablet; if that resource lookup
            // fails, isTablet returns false and the device counts as a phone.
            if (TabletUtil.isPhone()) {
                targetData.put("device", "Android");
            } else {
                targetData.put("device", "AndroidPad");
            }
        }
        if (mFiledArray.contains("token")) {
            targetData.put("token", AppPrefs.getInstance().getAccessToken());
        }
        if (mFiledArray.contains("userId")) {
            targetData.put("userId", AppPrefs.getInstance().getUserId());
        }
        if (mFiledArray.contains("phone")) {
            // This phone comes from the user bean. buildUserInfoJson instead uses the separately
            // stored "p_n" phone, so the two can differ.
            targetData.put("phone", AppPrefs.getInstance().getUserInfo().getPhone());
        }
        if (mFiledArray.contains("userInfo")) {
            // Stored as a JSON string value rather than a nested object, and as "" if building it
            // failed.
            targetData.put("userInfo", buildUserInfoJson());
        }
        return mJsonObject;
    }

    /**
     * 构建userInfo字段的JSON字符串，出错时返回空字符串
     */
    public static String buildUserInfoJson() {
        // Each field is read through AppPrefs at call time, so the values match whatever user bean
        // is cached then.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("phone", AppPrefs.getInstance().getPhone());
            mJsonObject.put("cnName", AppPrefs.getInstance().getUserInfo().getCnName());
            mJsonObject.put("enName", AppPrefs.getInstance().getUserInfo().getEnName());
            mJsonObject.put("id", AppPrefs.getInstance().getUserInfo().getId());
            mJsonObject.put("portrait", AppPrefs.getInstance().getUserInfo().getPortrait());
            mJsonObject.put("awardCnt", AppPrefs.getInstance().getUserInfo().getAwardCnt());
            mJsonObject.put("accessToken", AppPrefs.getInstance().getAccessToken());
            mJsonObject.put("birDate", AppPrefs.getInstance().getUserInfo().getBirDate());
            mJsonObject.put("sex", AppPrefs.getInstance().getUserInfo().getSex());
            return mJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
