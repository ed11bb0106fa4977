/* Stand-in for the Alibaba Cloud OSS Android SDK (see OSSClient): a failure on this side (I/O, signing, file). */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
