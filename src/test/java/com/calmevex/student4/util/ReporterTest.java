package com.calmevex.student4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmevex.student4.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        StandIn.await("operation log", () -> !server.received("api/log/operation").isEmpty());
        JsonObject log = server.received("api/log/operation").get(0);
        assertEquals(7, log.get("optType").getAsInt());
        assertEquals(1001, log.get("errorCode").getAsInt());
        assertEquals("enter failed", log.get("errorMessage").getAsString());
        assertEquals(5001, log.get("classSchId").getAsInt());
        // teacherId 0 leaves classId out.
        assertTrue(!log.has("classId"));
        assertTrue(log.get("attach").getAsString().contains("Android版本"));
    }

    @Test
    public void errorReportReachesServerByCode() {
        ErrorReporter.reportErrorByCode(104);
        StandIn.await("error report", () -> !server.received("api/log/error").isEmpty());
        JsonObject report = server.received("api/log/error").get(0);
        assertEquals(5, report.get("errorType").getAsInt());
        assertEquals(50003, report.get("errorCode").getAsInt());
        assertEquals(8, report.get("appId").getAsInt());
        assertEquals("1.7.5", report.get("clientVersion").getAsString());
    }
}
