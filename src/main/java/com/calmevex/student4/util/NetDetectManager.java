/*
 * Runs a network diagnostic on a background thread, one run at a time. It gathers the public IP
 * and DNS text and pings four server hosts. When a SocketStatsProvider is set, it adds call delay
 * lists and the last heartbeat interval. It writes the full report to a text file under the cache
 * "netlog" folder and hands that file to UploadManager. Two buffers are filled side by side: log
 * holds the multi-line file text, and realtimeLog holds a single comma-separated summary passed to
 * UploadCallback. The detecting flag keeps runs from overlapping, and uploadLogs sends every file
 * found in that folder.
 */
package com.calmevex.student4.util;

import android.net.Uri;

import com.base.app.AppContext;
import app.log.Logger;
import app.util.AppUtils;

import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.entity.PingEntity;
import com.calmevex.student4.upload.UploadItem;
import com.calmevex.student4.upload.UploadManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NetDetectManager {
    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from each
     * building their own instance.
     */
    private static NetDetectManager instance;

    private NetDetectCallback callback;
    private SocketStatsProvider statsProvider;
    /**
     * Set under the instance lock when a run starts and cleared when it ends or throws; volatile
     * so that the clearing write, made outside the lock, is seen by the next caller.
     */
    private volatile boolean detecting = false;
    /**
     * Written by collectNetInfo on the worker thread and read right after it for the callback;
     * starts empty, so callers never get null from it.
     */
    private String ipInfo = "";

    public synchronized static NetDetectManager getInstance() {
        if (instance == null) {
            instance = new NetDetectManager();
        }
        return instance;
    }

    /**
     * Formats the current moment as the report timestamp, fixed to UTC+8 whatever the device zone
     * is; a new formatter is built on each call, so no formatter is shared between threads.
     */
    private String time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * File base name is the user id, an underscore, then a UTC+8 stamp down to milliseconds padded
     * to four digits. For example, 14:05 and 123 ms give the "1405_0123" tail.
     */
    private String name() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm_SSSS", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(System.currentTimeMillis()));
        String name = AppPrefs.getInstance().getUserId() + "_" + date;
        return name;
    }

    /**
     * Returns at once and does all work on a new thread; type and result do not affect the probe
     * and are only passed through to UploadCallback.
     */
    public void startDetect(int type, int result) {
        new Thread(()->{
            // The check and the set happen together under the lock, so of two quick calls only one
            // runs; the other logs and exits.
            synchronized (NetDetectManager.this) {
                if (detecting) {
                    Logger.log("----------->NetDetectManager" + "进行中<-----------");
                    return;
                }
                detecting = true;
            }
            try {
                Logger.log("----------->NetDetectManager" + "开始<-----------");
                StringBuffer log = new StringBuffer();
                log.append("日志时间：");
                log.append(time());
                log.append("\n");
                log.append("用户ID：");
                log.append(AppPrefs.getInstance().getUserId());
                log.append("\n");
                log.append("用户手机号：");
                log.append(AppPrefs.getInstance().getPhone());
                log.append("\n");
                log.append("------------------------------------------------------------------------------------");
                log.append("\n");
                StringBuffer realtimeLog = new StringBuffer();
                realtimeLog.append("日志时间：");
                realtimeLog.append(time());
                realtimeLog.append(", ");
                realtimeLog.append("用户ID：");
                realtimeLog.append(AppPrefs.getInstance().getUserId());
                realtimeLog.append(", ");
                realtimeLog.append("用户手机号：");
                realtimeLog.append(AppPrefs.getInstance().getPhone());
                realtimeLog.append(", ");
                // Fills both buffers with the IP, DNS and ping sections and returns the overall
                // grade 1, 2 or 3 that goes to the callback.
                int state = collectNetInfo(log, realtimeLog);
                // Without a provider, the report ends after the ping sections.
                if (statsProvider != null) {
                    log.append("------------------------------------------------------------------------------------");
                    log.append("\n");
                    // Both delay lists must be non-null; if either is null the delay section is
                    // skipped, but the heartbeat line is still written.
                    if (statsProvider.getUploadDelays() != null && statsProvider.getDownloadDelays() != null) {
                        ArrayList<Integer> uploads = statsProvider.getUploadDelays();
                        ArrayList<Integer> downloads = statsProvider.getDownloadDelays();
                        log.append("声网：");
                        log.append("\n");
                        log.append("上行：");
                        log.append(uploads.toString());
                        log.append("\n");
                        log.append("下行：");
                        log.append(downloads.toString());
                        log.append("\n");
                        // The worst-value scan starts at 1, so an empty list or a list of values
                        // no higher than 1 reports 1; for example, uploads [12, 40, 7] give up =
                        // 40.
                        int up = 1;
                        int down = 1;
                        for (int u : uploads) {
                            if (u > up) {
                                up = u;
                            }
                        }
                        for (int d : downloads) {
                            if (d > down) {
                                down = d;
                            }
                        }
                        realtimeLog.append("声网：");
                        realtimeLog.append("上行最差");
                        realtimeLog.append(up);
                        realtimeLog.append(" 下行最差");
                        realtimeLog.append(down);
                        realtimeLog.append(", ");
                    }
                    log.append("socket 上一次心跳间隔：");
                    log.append(statsProvider.getSocket());
                    log.append("ms");
                    log.append("\n");
                    realtimeLog.append("socket 上一次心跳间隔：");
                    realtimeLog.append(statsProvider.getSocket());
                    realtimeLog.append("ms");
                    realtimeLog.append(", ");
                }
                // The report file is written first, then queued for upload; the callback is
                // invoked after upload() returns, with the grade, the IP text and the full report.
                File file = writeLog(log);
                UploadItem item = new UploadItem(file.getPath(), 0);
                UploadManager.getInstance().upload(item, new UploadCallback(NetDetectManager.this, file, type, result, realtimeLog));
                if (callback != null) {
                    callback.onResult(state, ipInfo, log.toString());
                }
                // Cleared only after the callback; any exception in the run lands in the catch,
                // which also clears it so later runs are not locked out.
                detecting = false;
                Logger.log("----------->NetDetectManager" + "结束<-----------");
            }catch (Exception e){
                detecting = false;
                e.printStackTrace();
                Logger.log("----------->NetDetectManager" + "出错<-----------");
            }
        }).start();

    }

    /**
     * Queues every file in the netlog folder, each with its own LogFileUploadCallback; does
     * nothing when the folder does not exist, and deletes nothing itself.
     */
    public void uploadLogs() {
        File dir = new File(AppUtils.getCacheDirPath(AppContext.get()) + "/netlog");
        if (dir.exists()) {
            String[] files = dir.list();
            for (String name : files) {
                File file = new File(dir.getPath() + "/" + name);
                UploadItem item1 = new UploadItem(file.getPath(), 0);
                UploadManager.getInstance().upload(item1, new LogFileUploadCallback(NetDetectManager.this, file));
            }
        }
    }

    public void setCallback(NetDetectCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional; while it is null, startDetect leaves out the delay and heartbeat lines.
     */
    public void setStatsProvider(SocketStatsProvider statsProvider) {
        this.statsProvider = statsProvider;
    }

    /**
     * Creates the netlog folder if needed, ignoring the mkdir result, and writes the whole buffer
     * to a new file named by name(); IO errors are only printed and the File is returned either
     * way.
     */
    private File writeLog(StringBuffer log) {
        new File(AppUtils.getCacheDirPath(AppContext.get()) + "/netlog").mkdir();
        File file = new File(AppUtils.getCacheDirPath(AppContext.get()) + "/netlog/" + name() + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.append(log);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Always try to release the writer again; errors here are ignored
            if (writer != null){
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException f) {
                }
            }
        }
        return file;
    }

    /**
     * Report order is IP, DNS, then the HTTP, socket, third and stat hosts, pinged one after
     * another. Grading: any 3 gives 3, all 1 gives 1, anything else gives 2. For example, [1, 2,
     * 1, 1] gives 2 and [1, 3, 2, 1] gives 3.
     */
    private int collectNetInfo(StringBuffer log, StringBuffer realtimeLog) {
        ipInfo = NetProbe.fetchPublicIp();
        Logger.log("NetDetectManager " + ipInfo);
        log.append(ipInfo);
        log.append("\n");
        realtimeLog.append(ipInfo);
        realtimeLog.append(", ");

        String dnsInfo = NetProbe.fetchDnsInfo();
        log.append(dnsInfo);
        log.append("\n");
        realtimeLog.append(dnsInfo);
        realtimeLog.append(", ");

        List<Integer> results = new ArrayList<>();

        String httpHost = Uri.parse(ServerEndpoint.HTTP_SERVER.getUrl()).getHost();
        int httpResult = pingHost(httpHost, log, realtimeLog);
        results.add(httpResult);

        String socketHost = Uri.parse(ServerEndpoint.SOCKET_SERVER.getUrl()).getHost();
        int socketResult = pingHost(socketHost, log, realtimeLog);
        results.add(socketResult);

        String ossHost = Uri.parse(ServerEndpoint.ALIYUN_URL.getUrl()).getHost();
        int ossResult = pingHost(ossHost, log, realtimeLog);
        results.add(ossResult);

        // The stat host string comes from LineReplacer rather than from parsing a URI, and is
        // pinged exactly as returned.
        String statHost = LineReplacer.replaceLine(ServerEndpoint.STAT_HOST.getUrl());
        int statResult = pingHost(statHost, log, realtimeLog);
        results.add(statResult);

        boolean allSuccess = true;
        boolean anyFailure = false;
        for (int r : results) {
            if (r == 3 || r == 2) {
                allSuccess = false;
            }
            if (r == 3) {
                anyFailure = true;
            }
        }
        return anyFailure ? 3 : (allSuccess ? 1 : 2);
    }

    // Returns 1 for a good connection, 2 for a slow one, 3 for packet loss or very high latency
    private int pingHost(String host, StringBuffer log, StringBuffer realtimeLog) {
        log.append("------------------------------------------------------------------------------------");
        log.append("\n");
        // Five echo requests with a 20-second deadline, passed to ping as -c and -w; the fresh
        // buffer gathers raw output that this method never reads.
        PingEntity entity = new PingEntity(host, 5, 20, new StringBuffer());
        NetProbe.ping(entity);
        // Any packet loss or an average above 100 ms gives 3, an average above 50 up to 100 ms
        // gives 2, and 50 ms or less gives 1. For example, 0% loss with an average of 72.5 gives
        // 2.
        int result = 3;
        if (entity.getPacketLoss() == 0 && !(entity.getAvgTime() > 100f)) {
            if (!(entity.getAvgTime() > 50f)) {
                result = 1;
            } else {
                result = 2;
            }
        } else {
            result = 3;
        }
        // The file section lists the stored delays for sequences 1 to 5, then the loss percentage.
        log.append("ping ");
        log.append(entity.getIp());
        log.append("\n");
        log.append("延时：");
        log.append("\n");
        log.append("1 ");
        log.append(entity.getDelayTime("1"));
        log.append("\n");
        log.append("2 ");
        log.append(entity.getDelayTime("2"));
        log.append("\n");
        log.append("3 ");
        log.append(entity.getDelayTime("3"));
        log.append("\n");
        log.append("4 ");
        log.append(entity.getDelayTime("4"));
        log.append("\n");
        log.append("5 ");
        log.append(entity.getDelayTime("5"));
        log.append("\n");
        log.append("丢包率：");
        log.append(entity.getPacketLoss());
        log.append("%");
        log.append("\n");
        realtimeLog.append("ping ");
        realtimeLog.append(entity.getIp());
        realtimeLog.append(", ");
        // The summary line only gets delay and loss when the ping process exited with 0; otherwise
        // it only names the host.
        if (entity.getResult()) {
            realtimeLog.append("延时：");
            realtimeLog.append(entity.getAvgTime());
            realtimeLog.append("ms");
            realtimeLog.append(", ");
            realtimeLog.append("丢包率：");
            realtimeLog.append(entity.getPacketLoss());
            realtimeLog.append("%");
            realtimeLog.append(", ");
        }
        return result;
    }

    /**
     * Receives the overall grade 1 to 3, the IP text and the full report text.
     */
    public interface NetDetectCallback {
        void onResult(int type, String ip, String log);
    }

    /**
     * Supplies the two delay lists and the last heartbeat interval in milliseconds that the report
     * includes.
     */
    public interface SocketStatsProvider {
        ArrayList<Integer> getUploadDelays();
        ArrayList<Integer> getDownloadDelays();
        int getSocket();
    }
}
