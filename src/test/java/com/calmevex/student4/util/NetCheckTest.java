package com.calmevex.student4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.ui.login.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import standin.StandInServer;

/** The network check a timed-out login starts: it probes the servers' hosts and uploads its report. */
@RunWith(RobolectricTestRunner.class)
public class NetCheckTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // A check another test started may still be pinging; a new one only starts after it (and its report finds no server).
        StandIn.await("earlier check", 60, () -> !ReflectionHelpers.<Boolean>getField(NetDetectManager.getInstance(), "detecting"));
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A password login the server answers with the timeout code; returns the check's report as the server got it. */
    private JsonObject timedOutLogin() {
        server.failNext("api/login/password", 10003, "");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.password_login).performClick();
        ((TextView) a.findViewById(R.id.etPsPhone)).setText("13800000001");
        ((TextView) a.findViewById(R.id.etPassword)).setText("123456");
        a.findViewById(R.id.tvLogin).performClick();
        StandIn.await("network check report", 60, () -> server.received("api/log/operation").stream()
                .anyMatch(o -> o.get("optType").getAsInt() == 11));
        JsonObject report = server.received("api/log/operation").stream().filter(o -> o.get("optType").getAsInt() == 11)
                .findFirst().get();
        assertEquals("网络检测日志", report.get("errorMessage").getAsString());
        // The login's check belongs to no lesson (-1).
        assertFalse(report.has("classSchId") || report.has("classId"));
        String url = report.get("logUrl").getAsString();
        String prefix = ServerEndpoint.ALIYUN_URL.getUrl();
        assertTrue(url, url.startsWith(prefix));
        report.addProperty("file", new String(server.object("student4/" + url.substring(prefix.length())), StandardCharsets.UTF_8));
        return report;
    }

    @Test
    public void timedOutLoginUploadsTheReport() {
        JsonObject report = timedOutLogin();
        String file = report.get("file").getAsString();
        assertTrue(file, file.contains("用户手机号：13800000001\n"));
        // The public address and the HTTP DNS answer, then a ping of each of the four hosts, each answering.
        assertTrue(file, file.contains("127.0.0.1\r\nthis machine\n127.0.0.1\n"));
        assertEquals(4, file.split("ping localhost\n").length - 1);
        assertEquals(4, file.split("丢包率：0%\n", -1).length - 1);
        assertTrue(report.get("attach").getAsString().startsWith("日志时间："));
        assertTrue(report.get("attach").getAsString().contains("127.0.0.1\r\nthis machine, 127.0.0.1, ping localhost, "));
    }

    @Test
    public void unreachableLookupsAreReported() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Properties settings = ReflectionHelpers.getStaticField(AppConfig.class, "settings");
        settings.setProperty("dns_url", "http://localhost:" + closed + "/d/");
        settings.setProperty("ip_url", "http://localhost:" + closed + "/ip/");
        JsonObject report = timedOutLogin();
        assertTrue(report.get("file").getAsString().contains("IP获取出错\nDNS获取出错\n"));
        assertTrue(report.get("attach").getAsString().contains("IP获取出错, DNS获取出错, ping localhost, "));
    }
}
