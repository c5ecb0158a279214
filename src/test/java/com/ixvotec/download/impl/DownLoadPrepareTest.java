/*
 * Runs the download flow end to end against a local HTTP server. DownLoadPrepare.prepare takes a
 * JSON message, and the service intent it starts goes to a Robolectric-built DownLoadService. That
 * service must save the APK in DownloadPaths' folder as <msg_id>.apk and start the package
 * installer on it. A 404 must leave no file and start no activity, and a msg_id holding a path
 * segment must start no service.
 */
package com.ixvotec.download.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.webview.util.DownloadPaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DownLoadPrepareTest {
    private static final byte[] APK = "not really an apk".getBytes();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the download URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
                // Only /game.apk is found. Any other path gets 404 with length -1, which means no
                // body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (found) {
                        out.write(APK);
                    }
                }
            }
        });
        server.start();
        // An AppActivity is set up first. The activities it started are then cleared, so
        // getNextStartedActivity later returns only what the download starts.
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent prepare(String msgId, String path) {
        // For msgId 42 the message is {"msg_id":"42","app_name":"Game","app_download_url":...},
        // with the URL being this server's port plus path.
        new DownLoadPrepare().prepare("{\"msg_id\":\"" + msgId + "\",\"app_name\":\"Game\",\"app_download_url\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + path + "\"}");
        // Work queued on the main looper by prepare runs here. The returned value is the next
        // started service intent, or null when none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private void runService(Intent start) throws InterruptedException {
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        // Polls up to 100 × 50 ms = 5 s for the service to stop itself, then fails if it has not.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMissingApkIsDownloadedAndInstalled() throws Exception {
        Intent start = prepare("42", "/game.apk");
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

        runService(start);
        // The file is named after msg_id, so message 42 is saved as 42.apk, byte for byte what the
        // server sent.
        File apk = new File(DownloadPaths.getDownLoadPath() + "42.apk");
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndAnEscapingIdStartsNothing() throws Exception {
        runService(prepare("43", "/missing.apk"));
        // The 404 must leave no 43.apk and must not start the installer.
        assertFalse(new File(DownloadPaths.getDownLoadPath() + "43.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "../x" would place the file outside the download folder, so prepare must start no
        // service at all.
        assertNull(prepare("../x", "/game.apk"));
    }
}
