/*
 * Builds request signatures and MD5 hex digests. signUrl sorts the parameter map by key, joins it
 * into a query string on the given url, percent-encodes the whole result and hands it to the
 * lazily created EncryptUtils instance. With no parameters, the bare url is passed through
 * unencoded. md5 is independent of signing and hashes a string to lowercase hex, two characters
 * per byte.
 */
package com.calmevex.student4.network;

import android.text.TextUtils;

import com.calmevex.encrypt.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils {

    // Made on first use: it loads the native signing library, which md5 doesn't need.
    private static EncryptUtils encryptor;


    /**
     * Keys sort case-insensitively, so {b=2, A=1} on "/x" yields "/x?A=1&b=2" before encoding; a
     * null value is appended as the text null.
     */
    public static String signUrl(String url, Map<String, Object> map) {
        if (encryptor == null) {
            encryptor = new EncryptUtils();
        }
        if (map == null || map.size() == 0) {
            return encryptor.encryptString(url);
        }
        Set<String> set = map.keySet();
        String[] array = new String[set.size()];
        set.toArray(array);
        Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i == array.length - 1) {
                builder.append(array[i]).append("=").append(map.get(array[i]));
            } else {
                builder.append(array[i]).append("=").append(map.get(array[i])).append("&");
            }
        }
        String fullUrl = url + "?" + builder.toString();
        //url手动编码 非网络库逻辑
        try {
            // Encodes the scheme, slashes, ? and & as well as the values; URLEncoder writes spaces
            // as +, which is turned into %20. If encoding throws, the raw string is signed
            // instead.
            fullUrl = URLEncoder.encode(fullUrl, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptor.encryptString(fullUrl);
    }

    public static String md5(String s) {
        // Null or empty input returns an empty string, as does a missing MD5 provider; the bytes
        // come from the platform default charset.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the zero pad
                // keeps two digits per byte, e.g. 0x0A becomes 0a rather than a.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                builder.append(temp);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
