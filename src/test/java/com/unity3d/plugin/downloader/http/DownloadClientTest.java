/*
 * Runs DownloadClient against a local HTTP server and expects one log entry under tag dl, written
 * only while logging is on at a level the tag allows.
 */
package com.unity3d.plugin.downloader.http;

import static org.junit.Assert.*;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {
    @Test
    public void logsRequestsOnlyWhileLoggable() throws Exception {
        // Port 0 makes the system pick a free port, which the URL then reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Status 204 with length -1 sends no body, so every request ends with nothing to read.
        server.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/obb?x=1";
            // Tag dl is loggable from INFO up, so the later request with logging at DEBUG is
            // expected to leave no entry.
            ShadowLog.setLoggable("dl", Log.INFO);
            DownloadClient client = new DownloadClient();
            client.enableLogging("dl", Log.INFO);
            get(client, url);
            assertEquals(1, ShadowLog.getLogsForTag("dl").size());
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("dl").get(0);
            assertEquals(Log.INFO, item.type);
            assertTrue(item.msg, item.msg.startsWith("GET /obb?x=1\n") && item.msg.contains("Host: 127.0.0.1:"));

            client.enableLogging("dl", Log.DEBUG);
            get(client, url);
            client.disableLogging();
            get(client, url);
            // Still one entry: the DEBUG request is below the tag's INFO level, and logging was
            // off for the third request.
            assertEquals(1, ShadowLog.getLogsForTag("dl").size());
        } finally {
            server.stop(0);
        }
    }

    private static void get(DownloadClient client, String url) throws Exception {
        try (CloseableHttpResponse r = client.execute(new HttpGet(url))) {
            assertEquals(204, r.getStatusLine().getStatusCode());
        }
    }
}
