/*
 * Static file helpers for the app cache, file lookup, hashing and the speech-evaluation resource
 * update. The cache is the app cache folder, the private mp3record folder and the downloaded apk;
 * getCacheSize sums them, and clearCache removes them with the recursive deleteFile.
 * computeFileMd5 and bytesToHex produce the lowercase hex digest that FileDownloadCallback
 * compares. checkEvaluateUpdate starts that download when the server version exceeds the one
 * stored in preferences.
 */
package com.calmevex.student4.util;

import android.content.Context;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.entity.ConfigData;
import com.calmevex.student4.network.ApiService;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import app.log.Logger;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileUtil {
    /**
     * Any exception is dropped, and a failed delete in one folder does not stop the later
     * deleteFile calls.
     */
    public static void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            // getDir creates the folder when it is absent; mode 0 is MODE_PRIVATE.
            File recordDir = context.getDir("mp3record", 0);
            File apkFile = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
            deleteFile(apkFile);
            deleteFile(cacheDir);
            deleteFile(recordDir);
        } catch (Exception e) {
        }
    }

    public static String getCacheSize(Context context) {
        File cacheDir = context.getCacheDir();
        File recordDir = context.getDir("mp3record", 0);
        File apkFile = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
        float size1 = sizeOf(cacheDir);
        Logger.log("dir size " + size1, new Object[0]);
        float size2 = size1 + sizeOf(recordDir);
        Logger.log("mp3record size " + size2, new Object[0]);
        float size3 = size2 + sizeOf(apkFile);
        Logger.log("apk size " + size3, new Object[0]);
        // A total of exactly 0 is reported in M; smaller positive totals, e.g. 512, become
        // "512.0B".
        if (size3 == 0.0f) {
            return "0.0M";
        }
        if (size3 > 0.0f && ((double) size3) < 1024.0d) {
            return String.valueOf(size3) + "B";
        }
        // Reached with sizes of 1048576 bytes and up, e.g. 3145728 / 1048576 = 3.0, shown as
        // "3.0M", rounded to two decimals.
        if (size3 < 1024.0f || ((double) size3) >= 1048576.0d) {
            return String.valueOf(((double) Math.round((size3 / 1048576.0f) * 100.0)) / 100.0d) + "M";
        }
        // Sizes from 1024 to 1048575 bytes, e.g. 1536 / 1024 = 1.5, *100 = 150, rounded and /100
        // gives "1.5K".
        return String.valueOf(((double) Math.round((size3 / 1024.0f) * 100.0)) / 100.0d) + "K";
    }

    /**
     * Sums file lengths recursively; a missing path counts as 0, and if listing throws, the sum
     * gathered so far is returned.
     */
    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        long size = 0;
        try {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    size = listFiles[i].isDirectory() ? size + sizeOf(listFiles[i]) : size + listFiles[i].length();
                }
            } else {
                size = 0 + file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Children are deleted depth-first before the folder itself, since a non-empty folder cannot
     * be removed. The first child that fails ends the walk with false, leaving the rest in place.
     * Null, or a path that is neither file nor folder, gives false.
     */
    public static boolean deleteFile(File file) {
        boolean deleted = false;
        if (file != null && file.isDirectory()) {
            for (String name : file.list()) {
                Logger.log("deleteDir " + name, new Object[0]);
                boolean deleteFile = deleteFile(new File(file, name));
                if (!deleteFile) {
                    return deleteFile;
                }
            }
            return file.delete();
        } else if (file == null || !file.isFile()) {
            return false;
        } else {
            if (file.delete()) {
                deleted = true;
            }
            return deleted;
        }
    }

    /**
     * The newest file in a folder (the last recording in the speech engine's record folder), or
     * null when the folder holds none.
     */
    public static File findFile(String dirPath) {
        File newest = null;
        File[] files = new File(dirPath).listFiles();
        // A folder that cannot be listed gives a null array, which is treated as empty.
        for (File f : files == null ? new File[0] : files) {
            // With >=, ties in timestamp go to the entry listed later.
            if (f.isFile() && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }

    /**
     * Returns true only if the apk the updater downloaded existed and was deleted.
     */
    public static boolean deleteDownloadedApk() {
        boolean deleted = false;
        try {
            File file = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
            if (file.exists()) {
                deleted = file.delete();
                Logger.log("---> FileUtil: apkFile exist and has benn deleted ", new Object[0]);
            }
            Logger.log("---> FileUtil: apkFile not exist ", new Object[0]);
        } catch (Exception e) {
            Logger.log("---> first delete apk " + e.getMessage(), new Object[0]);
        }
        return deleted;
    }

    /**
     * Reads in 1024-byte chunks so large files are hashed without loading them whole; it returns
     * null for anything but a regular file, or when reading fails.
     */
    public static String computeFileMd5(File file) {
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest instance;
            try {
                instance = MessageDigest.getInstance("MD5");
                FileInputStream fileInputStream = new FileInputStream(file);
                while (true) {
                    int read = fileInputStream.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    instance.update(buffer, 0, read);
                }
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return bytesToHex(instance.digest());
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Null or empty input returns null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            String hex;
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns a signed byte into 0..255, e.g. -1 becomes 255, giving "ff". A
                // single digit gets a leading zero, e.g. 10 gives "0a", so each byte yields two
                // characters and an MD5 yields 32.
                hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            hex = builder.toString();
            return hex;
        }
        return null;
    }

    public static void checkEvaluateUpdate(ConfigData.VoiceEvaluateFileBean voiceEvaluateFileBean) {
        if (voiceEvaluateFileBean == null) {
            return;
        }

        try {
            File dir = new File(PDApplication.getApplication().getExternalFilesDir(null).getPath() + "/resupdate");
            if (!dir.exists()) {
                // mkdir creates only resupdate; getExternalFilesDir already creates its parent.
                dir.mkdir();
            }

            String fileUrl = voiceEvaluateFileBean.getFileUrl();
            String fileMd5 = voiceEvaluateFileBean.getFileMd5();
            long version = voiceEvaluateFileBean.getVersion();
            long localVersion = AppPrefs.getInstance().getLongPref("voice_evaluate_file_version");
            // Strictly greater: equal versions download nothing, and the stored version only
            // advances after a verified download.
            if (version > localVersion) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ServerEndpoint.HTTP_SERVER.getUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                // enqueue is asynchronous, so this method returns before the file arrives;
                // FileDownloadCallback does all of the saving.
                apiService.downloadFile(fileUrl).enqueue(new FileDownloadCallback(dir, fileMd5, version));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
