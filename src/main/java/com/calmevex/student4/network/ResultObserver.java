package com.calmevex.student4.network;

import com.calmevex.student4.entity.BaseBean;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.InterruptedIOException;

import app.log.Logger;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口请求结果回调：errorCode 为 0 时回调 onSuccess，否则回调 onRequestFailed。
 * 网络异常也回调 onRequestFailed，错误码为 TIMEOUT、PARSE_ERROR 或 CONNECT_ERROR。
 */
public abstract class ResultObserver<T extends BaseBean> implements Observer<T> {
    /**
     * 数据解析失败
     */
    public static final int PARSE_ERROR = 101;
    /**
     * 连接失败或服务器错误
     */
    public static final int CONNECT_ERROR = 500;
    /**
     * 请求超时
     */
    public static final int TIMEOUT = 10003;

    public ResultObserver() {
    }

    protected abstract void onSuccess(T data);

    protected abstract void onRequestFailed(int code, String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T data) {
        if (data.getErrorCode() != 0) {
            onRequestFailed(data.getErrorCode(), data.getMessage());
        } else {
            onSuccess(data);
        }
    }

    /**
     * A timeout (OkHttp reports it as an InterruptedIOException) gives TIMEOUT, a body that isn't
     * the expected JSON gives PARSE_ERROR, and anything else (refused connection, unknown host,
     * an HTTP error status) gives CONNECT_ERROR.
     */
    @Override
    public void onError(Throwable e) {
        Logger.error("request failed: " + e);
        int code;
        if (e instanceof InterruptedIOException) {
            code = TIMEOUT;
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException
                || e instanceof JSONException) {
            code = PARSE_ERROR;
        } else {
            code = CONNECT_ERROR;
        }
        onRequestFailed(code, ErrorMessages.getErrorMessage(code, null));
    }

    @Override
    public void onComplete() {
    }
}
