package com.calmevex.student4.network;

import android.text.TextUtils;

/**
 * 错误提示文案
 */
public class ErrorMessages {

    /**
     * The local text for the client's own codes; for a server code, the server's message, or a
     * generic text with the code when the server sent none.
     */
    public static String getErrorMessage(int code, String message) {
        switch (code) {
            case ResultObserver.PARSE_ERROR:
                return "数据解析失败";
            case ResultObserver.CONNECT_ERROR:
                return "网络连接失败，请检查网络后重试";
            case ResultObserver.TIMEOUT:
                return "网络连接超时，请稍后重试";
            case 20001:
                return "登录信息有误，请重新登录";
            default:
                return TextUtils.isEmpty(message) ? "请求失败(" + code + ")" : message;
        }
    }
}
