/*
 * Checks DownloadHelper against Robolectric's DownloadManager and a local HTTP server. A second
 * start for a URI whose download is running must show progress instead of enqueuing again. A
 * completion broadcast for that download must request each of the ad's download_ended_trackers.
 * The server records each request URI and answers 204 with no body, and finally stops it even when
 * an assertion fails.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void aRunningDownloadIsNotEnqueuedTwiceAndCompletionFiresTrackers() throws Exception {
        final List<String> hits = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system choose a free port, which is read back below to build the tracker
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The list is a CopyOnWriteArrayList because server threads add to it while the
                // test thread polls it.
                hits.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String tracker = "http://127.0.0.1:" + server.getAddress().getPort() + "/ended?ad=1";
            AdItem ad = new AdItem(new JSONObject().put("download_ended_trackers", new JSONArray().put(tracker)));
            Application app = RuntimeEnvironment.getApplication();
            DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager downloads = shadowOf(manager);
            Uri apk = Uri.parse("https://ads.example/game.apk");

            DownloadHelper.startDownload(apk, ad);
            assertEquals(1, downloads.getRequestCount());
            // Exactly one request exists, so the first row of the cursor is that download.
            Cursor cursor = manager.query(new DownloadManager.Query());
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            DownloadManager.Request request = downloads.getRequest(id);
            // Running with 50 of 200 bytes gives 50 * 100 / 200 = 25, the percentage the toast
            // must show.
            shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
            shadowOf(request).setTotalSize(200);
            shadowOf(request).setBytesSoFar(50);

            DownloadHelper.startDownload(apk, ad);
            assertEquals(1, downloads.getRequestCount());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("25%"));

            // The broadcast carries the id of the enqueued download, so the completion is matched
            // to this ad.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling delivers the broadcast. The tracker request may reach the server later, so
            // the loop waits up to 100 × 50 ms = 5 s for a hit.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 100 && hits.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // Exactly one hit, with the path and query from the tracker URL.
            assertEquals(List.of("/ended?ad=1"), hits);
        } finally {
            server.stop(0);
        }
    }
}
