/*
 * Static network probes used for the diagnostic report: two HTTP lookups that return plain text,
 * and a wrapper around the system ping command that fills a PingEntity. ping sends each output
 * line through four parsers, which pick out per-sequence times, the rtt summary, the received
 * count and the loss percentage. A parser that does not match a line leaves the entity unchanged,
 * and parse errors are printed and skipped. Both lookups return fixed error text instead of
 * throwing.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.entity.PingEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetProbe {

    /**
     * Sends a GET to the DNS endpoint with a fixed domain query and joins the response lines with
     * no separator; a non-200 status or any exception gives the fixed error string.
     */
    public static String fetchDnsInfo() {
        try {
            URL url = new URL(ServerEndpoint.DNS_URL.getUrl() + "?dn=socket.edu-app.example");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inputStream.close();
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "DNS获取出错";
    }

    public static String fetchPublicIp() {
        try {
            URL url = new URL(ServerEndpoint.IP_URL.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inputStream.close();
                URL tmpUrl = new URL("http://" + sb.toString().split("http://")[1].split(".com")[0] + ".com");
                HttpURLConnection tempCon = (HttpURLConnection) tmpUrl.openConnection();
                if (tempCon.getResponseCode() == 200) {
                    inputStream = tempCon.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                    sb = new StringBuilder();
                    line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    inputStream.close();
                    return sb.toString().split("<br>")[1] + "\r\n" + sb.toString().split("<br>")[2];
                }
                return "IP获取出错";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "IP获取出错";
    }

    /**
     * Reads the summary line of the form "rtt min/avg/max/mdev = 10.1/20.5/30.2/4.0 ms", which
     * sets min 10.1, avg 20.5, max 30.2 and mdev 4.0; since it is called once per line, the
     * newline split sees a single piece.
     */
    private static void parseRttTimes(String line, PingEntity entity) {
        String[] times = line.split("\n");
        for (String info : times) {
            if (info.contains("min/avg/max/mdev")) {
                try {
                    String[] delay = info.split("=")[1].replace("ms", "").replaceAll(" ", "").split("/");
                    entity.setMinTime(Float.valueOf(delay[0]));
                    entity.setAvgTime(Float.valueOf(delay[1]));
                    entity.setMaxTime(Float.valueOf(delay[2]));
                    entity.setMdevTime(Float.valueOf(delay[3]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For a line containing "received", keeps only the digits of the second comma-separated field;
     * for example, "5 packets transmitted, 4 received, 20% packet loss" gives 4.
     */
    private static void parseReceived(String info, PingEntity entity) {
        if (info.contains("received")) {
            try {
                String receiInfo = info.split(",")[1];
                receiInfo = receiInfo.replaceAll("[^0-9]", "");
                entity.setGetNum(Integer.valueOf(receiInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the system ping with -c count and -w deadline. Every output line goes to all four
     * parsers, so one line can set several fields. The result is true only when ping exits with 0.
     * On an exception the result is false.
     */
    public static void ping(PingEntity entity) {
        // -c sets the number of requests and -w the overall deadline in seconds; the host comes
        // last.
        String pingTemple = "ping -c " + entity.getPingCount() + " -w " + entity.getPingWtime() + " " + entity.getIp();

        // Header line in the entity's own buffer; appendLine skips a null buffer.
        appendLine(entity.getResultBuffer(), "ping " + entity.getIp());

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(pingTemple);
            if (process != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    appendLine(entity.getResultBuffer(), line);
                    parseSeqTime(line, entity);
                    parseRttTimes(line, entity);
                    parseReceived(line, entity);
                    parsePacketLoss(line, entity);
                }
                // waitFor blocks until ping exits; only exit code 0 counts as success.
                if (process.waitFor() == 0) {
                    entity.setResult(true);
                } else {
                    entity.setResult(false);
                }
                appendLine(entity.getResultBuffer(), "延时：" + entity.getAvgTime());
                appendLine(entity.getResultBuffer(), "丢包率：" + entity.getPacketLoss() + "%");
            } else {
                appendLine(entity.getResultBuffer(), "ping fail:process is null.");
                entity.setResult(false);
            }
        } catch (Exception e) {
            // A failed ping is logged and reported as false; the process and reader are released below
            e.printStackTrace();
            // Sets the interrupt flag again, since throwing InterruptedException cleared it, so
            // callers can still see the interrupt.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            entity.setResult(false);
        } finally {
            // destroy also runs after a normal exit, so no child process is left behind on any
            // path.
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException er) {
                }
            }
        }
    }

    /**
     * For a reply such as "icmp_seq=3 ttl=54 time=21.4 ms", stores the value "21.4 ms" under key
     * "3": the key is the text between "icmp_seq=" and " ttl=", and the value is everything after
     * "time=".
     */
    private static void parseSeqTime(String line, PingEntity entity) {
        if (line.contains("icmp_seq") && line.contains("time")) {
            try {
                String seq = line.substring(line.indexOf("icmp_seq=") + 9, line.indexOf(" ttl="));
                String time = line.substring(line.indexOf("time=") + 5);
                entity.setPingTime(seq, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void appendLine(StringBuffer buffer, String message) {
        if (buffer != null) {
            buffer.append(message);
            buffer.append("\n");
        }
    }

    /**
     * Starts at "received,", skips those 9 characters plus the next space, and reads up to "%
     * packet"; for example, "4 received, 20% packet loss, time 4005ms" gives 20.
     */
    public static void parsePacketLoss(String info, PingEntity entity) {
        if (info.contains("packet loss")) {
            try {
                int totalIndex = info.indexOf("received,");
                String lossInfo = info.substring(totalIndex);
                String temp = lossInfo.substring(10, lossInfo.indexOf("% packet"));
                temp = temp.trim();
                entity.setPacketLoss(Integer.valueOf(temp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
