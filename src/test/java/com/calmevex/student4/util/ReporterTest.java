/*
 * Checks the reporting utilities against a StandInServer that setUp starts and tearDown stops
 * around each test. Each test triggers LogReporter or ErrorReporter, waits with StandIn.await
 * until the server has recorded the expected requests under their API path, and then asserts on
 * the JSON fields of those requests. The upload test also downloads the stored files from the URLs
 * in the reports and checks what is left on disk. The crash test calls the default uncaught
 * exception handler itself and reads the report from Robolectric's ShadowLog.
 */
package com.calmevex.student4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmevex.student4.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** Operation logs and error reports reach the server with the fields the client sets. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void operationLogReachesServer() {
        LogReporter.reportClassOperation(7, 1001, "enter failed", 5001, 0);
        // Reporting runs in the background, so the test polls until the first operation log has
        // arrived before reading it.
        StandIn.await("operation log", () -> !server.received("api/log/operation").isEmpty());
        JsonObject log = server.received("api/log/operation").get(0);
        assertEquals(7, log.get("optType").getAsInt());
        assertEquals(1001, log.get("errorCode").getAsInt());
        assertEquals("enter failed", log.get("errorMessage").getAsString());
        // The last argument, 0 here, is the one that controls classId; the next assertion checks
        // that classId is absent.
        assertEquals(5001, log.get("classSchId").getAsInt());
        // teacherId 0 leaves classId out.
        assertTrue(!log.has("classId"));
        // attach holds client details, and the test only checks that they include the Android
        // version label.
        assertTrue(log.get("attach").getAsString().contains("Android版本"));
    }

    @Test
    public void errorReportReachesServerByCode() {
        ErrorReporter.reportErrorByCode(104);
        StandIn.await("error report", () -> !server.received("api/log/error").isEmpty());
        JsonObject report = server.received("api/log/error").get(0);
        // Code 104 is expected to be reported as errorType 5 and errorCode 50003, together with
        // the app's id and client version.
        assertEquals(5, report.get("errorType").getAsInt());
        assertEquals(50003, report.get("errorCode").getAsInt());
        assertEquals(8, report.get("appId").getAsInt());
        assertEquals("1.7.5", report.get("clientVersion").getAsString());
    }

    /**
     * The classroom's local log and RTC log go to the object store and are reported with their URLs; a failed upload
     * keeps the local log for the next try.
     */
    @Test
    public void classroomLogsAreUploadedAndReportedWithTheirUrls() throws Exception {
        File local = new File(LogReporter.getLocalLogPath());
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "local log".getBytes(StandardCharsets.UTF_8));
        File rtc = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "agora-rtc.log");
        Files.write(rtc.toPath(), "rtc log".getBytes(StandardCharsets.UTF_8));
        // Two failures are queued because each of the two log files needs its own signing request,
        // so both uploads in the first call fail.
        server.failNext("api/app/ossSign", 500, "signing is down");
        server.failNext("api/app/ossSign", 500, "signing is down");
        LogReporter.uploadLocalLogs(4, 5, "kicked out", 5001, 77);
        StandIn.await("failed uploads", () -> server.received("api/app/ossSign").size() == 2);
        // After a failed upload the local log must still be on disk, so the next call can send it.
        assertTrue(local.exists());

        LogReporter.uploadLocalLogs(4, 0, "left", 5001, 77);
        // Four operation logs are expected across both calls. Every one must carry classSchId 5001
        // and classId 77, because the last argument is nonzero this time.
        StandIn.await("log reports", () -> server.received("api/log/operation").size() == 4);
        Map<String, String> uploaded = new HashMap<>();
        for (JsonObject log : server.received("api/log/operation")) {
            assertEquals(5001, log.get("classSchId").getAsInt());
            assertEquals(77, log.get("classId").getAsInt());
            // optType 11 marks an upload report: errorMessage names which log it was, and logUrl
            // points at the stored file, which is downloaded so its content can be compared.
            if (log.get("optType").getAsInt() == 11) {
                try (InputStream in = new URL(log.get("logUrl").getAsString()).openStream()) {
                    uploaded.put(log.get("errorMessage").getAsString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        // startsWith is used because the local log may hold more than the line this test wrote.
        assertTrue(uploaded.get("本地教室日志").startsWith("local log"));
        assertEquals("rtc log", uploaded.get("教室声网日志"));
        // The sent lines are gone from the local log (the app's logging may have begun a new one).
        assertFalse(local.exists() && new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).contains("local log"));
        // Unlike the local log, the RTC log file is kept after it has been uploaded.
        assertTrue(rtc.exists());
    }

    /** The Application installs the crash reporter with the app's package, version and channel. */
    @Test
    public void crashReporterIsInstalledByTheApplication() {
        ShadowLog.clear();
        // The handler installed by the Application is called directly, and its report is expected
        // under the CrashReport tag with the thrown exception attached.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        ShadowLog.LogItem crash = ShadowLog.getLogsForTag("CrashReport").get(0);
        // The log message doubles as the assertion message, so a failure shows the actual line; it
        // must contain the package, the version name and the channel in parentheses.
        assertTrue(crash.msg, crash.msg.contains("com.calmevex.student4 1.7.5 (official_official)"));
        assertEquals("boom", crash.throwable.getMessage());
    }
}
