/*
 * Tests MsgImageCache.loadMsgImage against a local HTTP server that answers every path with the
 * same 4×4 PNG and records each path asked for. Each test writes files/cloud_config.json with an
 * on/off switch and some messages, then runs a load and waits for downloads. It checks how many
 * requests arrived and which files appear under files/message_box_java. A repeat load must fetch
 * nothing already cached.
 */
package com.ixvotec.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.ixvotec.util.NativeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MsgImageCacheTest {
    private HttpServer server;
    /**
     * This is a copy-on-write list because the server's handler thread adds to it while the test
     * thread reads its size. It is never cleared, so counts add up over every load within a test.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private String base;
    private File cacheRoot;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every path gets this same valid PNG, so each download is a real image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port; base reads it back so the message URLs point at
        // this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        cacheRoot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "message_box_java");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void writeConfig(boolean on, String... messages) throws IOException {
        // Builds
        // {"2":{"section_probability":{"cloud_key_load_msg_image_background":on},"game_messages":{...}}}.
        // Each message m0, m1… is itself a JSON string whose data array holds that message, so it
        // is quoted, for example "m0":"{\"data\":[...]}".
        StringBuilder json = new StringBuilder("{\"2\":{\"section_probability\":{\"cloud_key_load_msg_image_background\":")
                .append(on).append("},\"game_messages\":{");
        for (int i = 0; i < messages.length; i++) {
            json.append(i == 0 ? "" : ",").append("\"m").append(i).append("\":")
                    .append(org.json.JSONObject.quote("{\"data\":[" + messages[i] + "]}"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud_config.json"))) {
            out.write(json.append("}}}").toString().getBytes("UTF-8"));
        }
    }

    private void load(int expectedRequests) throws InterruptedException {
        MsgImageCache.loadMsgImage();
        // Polls up to 100 × 50 ms = 5 s for the expected number of requests, then waits 200 ms
        // more so that any extra request still shows up in the exact count.
        for (int i = 0; i < 100 && requests.size() < expectedRequests; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        // Runs anything queued on the main looper before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedRequests, requests.size());
    }

    private File cached(String msgId, String name) {
        // The cached file for one image sits in a folder named after the message id, under the
        // name msgId + NativeUtil.getMsgPicNameByUrl(url) + ".png".
        return new File(cacheRoot, msgId + "/" + msgId + NativeUtil.getMsgPicNameByUrl(base + name) + ".png");
    }

    @Test
    public void everyImageOfEveryMessageIsCachedOnce() throws Exception {
        // Message 1 names three images: bg_url, popup_bg_url, and message_icon_url inside the
        // message_extend JSON string. Message 2 names two: bg_url, and iconUrl in the attachments
        // JSON array string. That makes 5 requests in all.
        writeConfig(true,
                "{\"msg_id\":1,\"bg_url\":\"" + base + "card1\",\"popup_bg_url\":\"" + base + "pop1\","
                        + "\"message_extend\":\"{\\\"message_icon_url\\\":\\\"" + base + "icon1\\\"}\"}",
                "{\"msg_id\":2,\"bg_url\":\"" + base + "card2\",\"attachments\":\"[{\\\"iconUrl\\\":\\\"" + base + "gift2\\\"}]\"}");
        load(5);
        for (String[] image : new String[][]{{"1", "card1"}, {"1", "pop1"}, {"1", "icon1"}, {"2", "card2"}, {"2", "gift2"}}) {
            assertTrue(image[1], cached(image[0], image[1]).isFile());
        }
        // The request list is not cleared, so expecting 5 again means the second load found every
        // image cached and fetched none.
        load(5);
    }

    @Test
    public void nothingIsFetchedWhenSwitchedOffOrAfterAMessageWithoutId() throws Exception {
        String message = "{\"msg_id\":3,\"bg_url\":\"" + base + "card3\"}";
        // With the switch false, nothing is requested.
        writeConfig(false, message);
        load(0);

        // A message without msg_id placed first stops the load, so message 3 after it is not
        // fetched either.
        writeConfig(true, "{\"bg_url\":\"" + base + "card0\"}," + message);
        load(0);
    }
}
