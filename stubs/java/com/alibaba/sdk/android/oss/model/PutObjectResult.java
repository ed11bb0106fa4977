/* Stand-in for the Alibaba Cloud OSS Android SDK (see OSSClient): a stored upload. */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
