/* Stand-in for the Alibaba Cloud OSS Android SDK (see OSSClient): signs each request's string to sign. */
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSCustomSignerCredentialProvider {

    /** Returns the signature for content, or null when it cannot be had. */
    public abstract String signContent(String content);
}
