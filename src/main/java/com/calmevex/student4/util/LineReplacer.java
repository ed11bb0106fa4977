/*
 * Rewrites service URLs so they use replacement addresses instead of the original ones. loadLines
 * parses both address sets from the JSON strings kept in AppPrefs into two static beans; the
 * setters can also install them directly. replaceLine then swaps the first matching original
 * address for its counterpart. Until both beans are present, URLs pass through unchanged.
 */
package com.calmevex.student4.util;

import android.text.TextUtils;

import com.calmevex.student4.entity.LineBean;

import com.google.gson.Gson;

/**
 * 线路替换类
 */
public class LineReplacer {
    /**
     * Shared by all callers; null means no line set has been loaded.
     */
    private static LineBean.original original;
    private static LineBean.replacement replacement;

    /**
     * An empty stored string resets that side to null, which turns off replacement. This method
     * has no try block, so a Gson parse error on bad JSON reaches the caller.
     */
    public static void loadLines() {
        Gson jp = new Gson();
        /*原始线路*/
        if (TextUtils.isEmpty(AppPrefs.getInstance().getDnsOri())) {
            original = null;
        } else {
            original = jp.fromJson(AppPrefs.getInstance().getDnsOri(), LineBean.original.class);
        }
        /*替换线路*/
        if (TextUtils.isEmpty(AppPrefs.getInstance().getDnsRep())) {
            replacement = null;
        } else {
            replacement = jp.fromJson(AppPrefs.getInstance().getDnsRep(), LineBean.replacement.class);
        }
    }

    public static void setOriginal(LineBean.original o) {
        original = o;
    }

    public static void setReplacement(LineBean.replacement r) {
        replacement = r;
    }

    public static String replaceLine(String url) {
        try {
            /*如果URL为空或者线路不存在的话，就不做处理*/
            if (TextUtils.isEmpty(url) || original == null || replacement == null) {
                return url;
            }
            /*将原始Bean中的5个地址取出来，分别对应替换bean中的5个地址*/
            String sOss = original.oss;
            String sApi = original.api;
            String sWs = original.ws;
            String sKj = original.kj;
            String sClient = original.client;
            /*对应替换*/
            if (!TextUtils.isEmpty(sOss) && !TextUtils.isEmpty(replacement.oss) && url.contains
                    (sOss)) {
                return url.replace(sOss, replacement.oss);
            }
            if (!TextUtils.isEmpty(sApi) && !TextUtils.isEmpty(replacement.api) && url.contains
                    (sApi)) {
                return url.replace(sApi, replacement.api);
            }
            if (!TextUtils.isEmpty(sWs) && !TextUtils.isEmpty(replacement.ws) && url.contains(sWs)) {
                return url.replace(sWs, replacement.ws);
            }
            if (!TextUtils.isEmpty(sKj) && !TextUtils.isEmpty(replacement.kj) && url.contains(sKj)) {
                return url.replace(sKj, replacement.kj);
            }
            if (!TextUtils.isEmpty(sClient) && !TextUtils.isEmpty(replacement.client)
                    && url.contains(sClient)) {
                return url.replace(sClient, replacement.client);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no address matched or when an exception was printed; in both cases the
        // caller gets the URL unchanged.
        return url;
    }
}
