/*
 * Picks one directory at startup: the app's external files directory, or internal files when
 * external storage is unavailable.
 */
package com.calmevex.student4.config;

import android.content.Context;

import java.io.File;

/**
 * 外部存储目录，由 Application 启动时设置
 */
public class ExternalFiles {
    /**
     * 应用的外部文件目录（安装包下载到这里），不可用时为内部文件目录
     */
    public static File externalFilesDir;

    public static void init(Context context) {
        externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
    }
}
