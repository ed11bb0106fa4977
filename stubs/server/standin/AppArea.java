/*
 * Stand-in server, app area: version check, client config, network lines, OSS signing, received
 * logs, and the non-JSON routes: downloads (/files/), H5 pages (/h5/), the object store (/oss/) and the network
 * check's DNS and IP lookups (/d/, /ip/).
 *
 * Object store: PUT /oss/<bucket>/<objectKey> with "Authorization: OSS <signature>" (an
 * "OSS <keyId>:<signature>" form is read too). The signature must be the one api/app/ossSign
 * answers for the string to sign "PUT\n" + Content-MD5 + "\n" + Content-Type + "\n" + Date +
 * "\n/" + bucket + "/" + objectKey (missing headers as empty strings); otherwise 403.
 * GET /oss/<bucket>/<objectKey> serves a stored object back. A download that breakNext names breaks off halfway or
 * comes damaged.
 * A lesson's replay (/files/replay/<classSchId>.mp4) is there once it is ready (replayStatus 3): 30 s of a 440 Hz
 * tone as 8 kHz 16-bit mono WAV, made here; players tell the format from the bytes.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class AppArea {
    final StandInServer s;
    /** The key api/app/ossSign signs with, new for each server. */
    final byte[] ossSecret = StandInServer.randomHex(16).getBytes(StandardCharsets.UTF_8);

    AppArea(StandInServer s) {
        this.s = s;
        for (String log : new String[]{"api/log/error", "api/log/operation", "api/log/event"}) {
            s.post(log, r -> null);
        }
        // versionInfo stays null while the client's versionCode is the latest; below minVersionCode the update is forced.
        s.get("api/app/version", r -> {
            JsonObject v = s.data.version;
            int code = r.i("versionCode");
            if (code >= v.get("versionCode").getAsInt()) {
                return StandInServer.map("versionInfo", null);
            }
            return StandInServer.map("versionInfo", StandInServer.map(
                    "forceUpdate", code < v.get("minVersionCode").getAsInt() ? 1 : 0, "buildVersion", v.get("buildVersion").getAsString(),
                    "url", r.url(v.get("apk").getAsString()), "remark", v.get("remark").getAsString()));
        });
        s.get("api/app/config", r -> {
            JsonObject c = s.data.config.deepCopy();
            for (String f : new String[]{"voiceEvaluateFile", "homeWorkFile"}) {
                JsonObject file = c.getAsJsonObject(f);
                String path = file.get("fileUrl").getAsString();
                file.addProperty("fileMd5", StandInServer.md5(file(path.substring("files/".length()), r.base)));
                file.addProperty("fileUrl", r.url(path));
            }
            return c;
        });
        // Every host is this server as the client addressed it; a replacement with a "host" swaps the host name.
        s.get("api/app/line", r -> {
            String here = r.base.substring("http://".length(), r.base.length() - 1);
            JsonObject lines = s.data.lines.deepCopy();
            hosts(lines.getAsJsonObject("original"), here);
            lines.getAsJsonArray("replacement").forEach(e -> {
                JsonObject line = e.getAsJsonObject();
                String host = line.has("host") ? line.remove("host").getAsString() + here.substring(here.lastIndexOf(':')) : here;
                hosts(line, host);
            });
            return lines;
        });
        s.post("api/app/ossSign", r -> sign(String.valueOf(r.s("content"))));
        s.raw("files", (ex, name) -> {
            byte[] bytes = file(name, "http://" + StandInServer.host(ex) + "/");
            Boolean damaged;
            synchronized (s) {
                damaged = bytes == null ? null : s.broken.remove("files/" + name);
            }
            if (Boolean.FALSE.equals(damaged)) {
                // The whole length is announced, half is sent, then the connection drops.
                ex.getResponseHeaders().set("Content-Type", type(name));
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes, 0, bytes.length / 2);
                ex.getResponseBody().flush();
                throw new IOException("download of " + name + " broken off halfway");
            } else if (damaged != null) {
                bytes = bytes.clone();
                bytes[bytes.length / 2] ^= 1;
            }
            StandInServer.send(ex, bytes == null ? 404 : 200, type(name), bytes == null ? new byte[0] : bytes);
        });
        // The network check's lookups: HTTP DNS (dns_url) gives this server's address for any name; the public IP
        // page (ip_url) links the one that shows the caller's address and where it is.
        s.raw("d", (ex, rest) -> StandInServer.send(ex, 200, "text/plain", ex.getLocalAddress().getAddress().getHostAddress()));
        s.raw("ip", (ex, rest) -> {
            var caller = ex.getRemoteAddress().getAddress();
            StandInServer.send(ex, 200, "text/html", rest.isEmpty() ? "<a href=\"http://" + StandInServer.host(ex) + "/ip/where.com\">where</a>"
                    : "address<br>" + caller.getHostAddress() + "<br>" + (caller.isLoopbackAddress() ? "this machine" : "local network"));
        });
        s.raw("h5", this::page);
        s.raw("oss", this::oss);
    }

    static void hosts(JsonObject line, String host) {
        for (String k : new String[]{"oss", "api", "ws", "kj", "client"}) {
            line.addProperty(k, host);
        }
    }

    String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ossSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void oss(HttpExchange ex, String key) throws IOException {
        if ("PUT".equals(ex.getRequestMethod())) {
            var h = ex.getRequestHeaders();
            String auth = String.valueOf(h.getFirst("Authorization"));
            String given = auth.startsWith("OSS ") ? auth.substring(auth.lastIndexOf(auth.contains(":") ? ':' : ' ') + 1) : "";
            String toSign = "PUT\n" + nz(h.getFirst("Content-MD5")) + "\n" + nz(h.getFirst("Content-Type")) + "\n"
                    + nz(h.getFirst("Date")) + "\n/" + key;
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!given.equals(sign(toSign))) {
                StandInServer.send(ex, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>");
                return;
            }
            synchronized (s) {
                s.objects.put(key, body);
            }
            ex.getResponseHeaders().set("ETag", "\"" + StandInServer.md5(body).toUpperCase() + "\"");
            StandInServer.send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        byte[] stored = s.object(key);
        StandInServer.send(ex, stored == null ? 404 : 200, type(key), stored == null ? new byte[0] : stored);
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }

    /** An H5 page: its title and text from data.json by the first path segment, with the lesson it names. */
    void page(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        JsonObject page = s.data.pages.get(parts[0]);
        if (page == null) {
            StandInServer.send(ex, 404, "text/plain", "no page: " + path);
            return;
        }
        String id = StandInServer.query(ex).getOrDefault("classSchId", parts.length > 1 ? parts[1] : "");
        String lesson = "";
        for (StandInServer.Lesson l : s.data.lessons) {
            lesson = String.valueOf(l.classSchId).equals(id) ? "<p>Level " + l.level + " Unit " + l.unit + " Lesson " + l.lesson
                    + (parts.length > 2 ? " page " + parts[2] : "") + "</p>" : lesson;
        }
        String title = page.get("title").getAsString();
        StandInServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + page.get("text").getAsString() + "</p>" + lesson + "</body></html>");
    }

    static String type(String name) {
        return name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".xml") ? "application/xml; charset=utf-8" : name.endsWith(".mp4") ? "audio/wav" : "application/octet-stream";
    }

    static final int REPLAY_SECONDS = 30;

    static byte[] wav(int seconds) {
        int rate = 8000, bytes = seconds * rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        for (int i = 0; i < bytes / 2; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }

    /** A download: a file shipped in standin/files, else one made here; null when there is none. */
    byte[] file(String name, String base) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("files/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        Path shipped = Paths.get("stubs/server/standin/files", name);
        if (Files.isRegularFile(shipped)) {
            return Files.readAllBytes(shipped);
        }
        String v = s.data.version.get("buildVersion").getAsString();
        if (name.equals(s.data.version.get("apk").getAsString().substring("files/".length()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(("stand-in package com.calmevex.student4 " + v).getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        }
        for (String f : new String[]{"voiceEvaluateFile", "homeWorkFile"}) {
            JsonObject file = s.data.config.getAsJsonObject(f);
            if (file.get("fileUrl").getAsString().equals("files/" + name)) {
                return ("stand-in " + f + " version " + file.get("version").getAsLong() + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (name.startsWith("courseware/") && name.endsWith(".xml")) {
            String id = name.substring("courseware/".length(), name.length() - 4);
            if (s.data.lessons.stream().noneMatch(l -> String.valueOf(l.classSchId).equals(id))) {
                return null;
            }
            String h5 = base + "h5/courseware/" + id;
            return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<courseware><h5CoursewareUrl>" + h5 + "/1</h5CoursewareUrl>"
                    + "<h5CoursewareNextPageUrl>" + h5 + "/2</h5CoursewareNextPageUrl><teachingPlanUrl>" + base + "h5/plan/" + id
                    + "</teachingPlanUrl></courseware>").getBytes(StandardCharsets.UTF_8);
        }
        if (name.startsWith("replay/") && name.endsWith(".mp4")) {
            String id = name.substring("replay/".length(), name.length() - 4);
            return s.data.lessons.stream().anyMatch(l -> String.valueOf(l.classSchId).equals(id) && l.replayStatus == 3) ? wav(REPLAY_SECONDS) : null;
        }
        if (name.startsWith("img/") && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        return null;
    }
}
