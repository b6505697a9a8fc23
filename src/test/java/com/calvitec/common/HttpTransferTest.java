/*
 * Drives each HTTP entry point of the activity's AndroidInternetInterface against an HttpServer
 * bound to a loopback port. Every test checks what reached the server and what the call returned
 * or wrote to the engine log. A test registers a path with at(), whose handler stores the method,
 * Content-Type and body in volatile fields before it runs the test's Answer. The test then calls
 * the interface from its own thread, or from an extra thread when the call must be cancelled.
 * setUp builds a fresh activity per test; tearDown releases a waiting handler, stops the server,
 * drains the serial AsyncTask queue and destroys the activity, in that order.
 */
package com.calvitec.common;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.bluetooth.BluetoothSensorManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's HTTP calls through the activity's AndroidInternetInterface, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTransferTest {

    /**
     * Lets a handler throw checked exceptions; at() swallows whatever it throws, so a failing
     * handler shows only through what the client call returns.
     */
    interface Answer { void answer(HttpExchange ex) throws Exception; }

    /**
     * 26 letters repeated 800 times give 20800 characters, cut to 20000; being ASCII, each is one
     * ISO-8859-1 byte, so 20000 bytes go on the wire, which the tests expect as 19 / 19 kb (20000
     * / 1024 rounded down).
     */
    private static final String MAP = "abcdefghijklmnopqrstuvwxyz".repeat(800).substring(0, 20000);

    private HttpServer server;
    private ExecutorService pool;
    private ActivityController<TwoNavActivity> controller;
    private AndroidInternetInterface http;
    private EngineLog log;
    /**
     * Counted down only in tearDown; until then the slow handler in the cancel test keeps
     * streaming, and after it no server thread is left writing.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written by the server's pool threads and read by the test thread after the client call
     * returns, hence volatile; each request overwrites them, so they describe the last request
     * only.
     */
    private volatile String method, body, type;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        // A cached pool gives each exchange its own thread, so the slow handler never holds back
        // another request.
        server.setExecutor(pool);
        server.start();
        // set with a null target works only because instance is static; clearing it before the
        // activity is built keeps a manager left by an earlier test out of this one.
        java.lang.reflect.Field single = BluetoothSensorManager.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        http = controller.get().internetInterface;
        log = new EngineLog();
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
        TwoNavActivity.settings.resumeDownloads = false;
        // The serial executor runs tasks one at a time in order, so once this marker has run,
        // every task queued before it has finished; the wait is capped at 5 seconds.
        CountDownLatch registered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(registered::countDown);
        registered.await(5, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
    }

    private String at(String path, Answer answer) {
        // The whole request body is read before the Answer runs, so body holds the bytes the
        // client sent even when the Answer ignores them.
        server.createContext(path, ex -> {
            try {
                method = ex.getRequestMethod();
                type = ex.getRequestHeaders().getFirst("Content-Type");
                body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
                answer.answer(ex);
            } catch (Throwable e) {
                // the client may have gone; nothing may escape this thread
            } finally {
                ex.close();
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void send(HttpExchange ex, int code, String text) throws Exception {
        // HttpServer takes -1 as no body and 0 as chunked, so an empty text must send -1; for
        // these ASCII texts, text.length() equals the number of bytes written below.
        ex.sendResponseHeaders(code, text.isEmpty() ? -1 : text.length());
        ex.getResponseBody().write(text.getBytes(ISO_8859_1));
    }

    private File file(String name) {
        return new File(controller.get().getCacheDir(), name);
    }

    private File file(String name, String text) throws Exception {
        return Files.write(file(name).toPath(), text.getBytes(ISO_8859_1)).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), ISO_8859_1);
    }

    @Test
    public void postSendsTheFieldsAndGivesTheAnswer() {
        String url = at("/post", ex -> send(ex, 200, "stored"));
        // Fields split on & and then on the first = only, so note=a=b becomes field note with
        // value a=b, as the parts below confirm; 11 is the monitor that ends the expected log
        // line.
        assertEquals("stored", http.JNI_PostHTTPStrCallBack(url, "user=ann&note=a=b", 11));
        assertEquals("POST", method);
        assertTrue(body, body.contains("name=\"user\"\r\n\r\nann\r\n"));
        assertTrue(body, body.contains("name=\"note\"\r\n\r\na=b\r\n"));
        // The server splits the body on the boundary its Content-Type names
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // 30 is the length of multipart/form-data; boundary= so the rest is the boundary. The
        // leading CRLF makes the first delimiter match like the others, giving four pieces: an
        // empty one, two fields and the closing --\r\n; Pattern.quote keeps boundary characters
        // from acting as regex.
        String[] parts = ("\r\n" + body).split("\r\n--" + Pattern.quote(type.substring(30)));
        assertEquals(Arrays.asList("", "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\nann",
                "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\na=b", "--\r\n"), Arrays.asList(parts));
        assertTrue(log.read().contains("UpdateMonitor 6 0 0 kb.  11\n"));
    }

    @Test
    public void headGivesTheHeadersAsLines() {
        String url = at("/head", ex -> {
            ex.getResponseHeaders().add("Etag", "v1");
            send(ex, 200, "");
        });
        String headers = http.JNI_HTTPHeadCallBack(url, 12);
        assertEquals("HEAD", method);
        assertTrue(headers, headers.contains("\r\nEtag:v1\r\n") || headers.startsWith("Etag:v1\r\n"));
    }

    @Test
    public void downloadToMemoryAndToAFile() throws Exception {
        String url = at("/map", ex -> send(ex, 200, MAP));
        assertEquals(MAP, http.JNI_HTTPDownloadCallBack(url, 0, "", "", "", "", 0, 13, 5));
        assertTrue(log.read().contains("UpdateMonitor 20000 20000 19 / 19 kb.  13\n"));

        // The target already holds 40000 characters, so reading back exactly MAP shows the
        // download replaces the file rather than appending.
        File target = file("map.bin", MAP + MAP);
        assertEquals("", http.JNI_HTTPDownloadCallBack(url, 1, target.getPath(), "", "", "TwoNav", 0, 14, 5));
        assertEquals(MAP, read(target));
        String told = log.read();
        assertTrue(told, told.matches("(?s).*UpdateMonitor 20000 20000 [^\n]* map\\.bin 14\n.*"));
    }

    @Test
    public void downloadResumesFromThePartFile() throws Exception {
        TwoNavActivity.settings.resumeDownloads = true;
        String url = at("/map", ex -> {
            // Only a Range starting at 5000, the length of the .part file, gets 206 with the
            // remaining 15000 characters; any other request gets the full body with 200.
            if ("bytes=5000-".equals(ex.getRequestHeaders().getFirst("Range")))
                send(ex, 206, MAP.substring(5000));
            else
                send(ex, 200, MAP);
        });
        File part = file("map.bin.part", MAP.substring(0, 5000));
        assertEquals("", http.JNI_HTTPDownloadCallBack(url, 1, file("map.bin").getPath(), "", "", "", 0, 15, 5));
        assertFalse(part.exists());
        assertEquals(MAP, read(file("map.bin")));
        String told = log.read();
        // Progress counts 15000, the bytes actually fetched, not 20000.
        assertTrue(told, told.matches("(?s).*UpdateMonitor 15000 15000 [^\n]* map\\.bin 15\n.*"));

        // A server that ignores the Range answers 200 with the whole body: the .part starts over.
        file("whole.bin.part", MAP.substring(0, 5000));
        // Keeping the 5000-character .part would leave 25000 characters; equality with MAP shows
        // the 200 answer replaced it.
        String whole = at("/whole", ex -> send(ex, 200, MAP));
        assertEquals("", http.JNI_HTTPDownloadCallBack(whole, 1, file("whole.bin").getPath(), "", "", "", 0, 15, 5));
        assertEquals(MAP, read(file("whole.bin")));
    }

    @Test
    public void uploadSendsTheFieldsAndTheFile() throws Exception {
        // The server compresses its answer for a client that accepts gzip
        String url = at("/up", ex -> {
            // String.valueOf turns a missing header into the text null, so a client without
            // Accept-Encoding gets the plain body; the call must return uploaded either way.
            if (!String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                send(ex, 200, "uploaded");
                return;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("uploaded".getBytes(ISO_8859_1));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, zipped.size());
            ex.getResponseBody().write(zipped.toByteArray());
        });
        File track = file("track.gpx", MAP.substring(0, 10000));
        assertEquals("uploaded", http.JNI_HTTPFileUploadCallBack(url, track.getPath(), "id=7&kind=gpx", "file", 16));
        // Uploads use this fixed boundary, so the whole body can be compared exactly: the fields
        // first, then the file with the last segment of its path as filename and the octet-stream
        // type.
        String boundary = "--MULTI-PARTS-FORM-DATA-BOUNDARY";
        assertEquals("\r\n" + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n7\r\n"
                + boundary + "\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\ngpx\r\n"
                + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"track.gpx\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + MAP.substring(0, 10000)
                + "\r\n" + boundary + "--\r\n", body);
        assertTrue(log.read().contains("UpdateMonitor 10000 10000 9 / 9 kb. track.gpx 16\n"));
    }

    @Test
    public void deleteAnsweredNoContentRemoves() {
        String url = at("/track/7", ex -> send(ex, 204, ""));
        assertEquals("Successfully removed", http.JNI_HTTPDeleteCallBack(url, 17));
        assertEquals("DELETE", method);
    }

    @Test
    public void cancelStopsOnlyTheTransferWithThatMonitor() throws Exception {
        String url = at("/slow", ex -> {
            // Declares all 20000 bytes but sends 200 per step with a 20 ms wait between, so the
            // full body would take about 2 seconds (100 steps); release ends the loop early.
            ex.sendResponseHeaders(200, MAP.length());
            for (int i = 0; i < 100 && !release.await(20, TimeUnit.MILLISECONDS); i++) {
                ex.getResponseBody().write(MAP.substring(i * 200, i * 200 + 200).getBytes(ISO_8859_1));
                ex.getResponseBody().flush();
            }
        });
        String[] result = new String[1];
        Thread engine = new Thread(() -> result[0] = http.JNI_HTTPDownloadCallBack(url, 0, "", "", "", "", 0, 18, 5));
        engine.start();
        StringBuilder told = new StringBuilder();
        // Polls every 50 ms, up to about 5 seconds, until a progress line for monitor 18 shows the
        // transfer under way.
        for (int i = 0; i < 100 && !told.toString().contains(" 18\n"); i++) {
            Thread.sleep(50);
            told.append(log.read());
        }
        // Cancelling monitor 99 must leave monitor 18 running; 300 ms is far less than the rest of
        // the body needs, so the thread is expected alive.
        http.JNI_HTTPCancel(99);
        engine.join(300);
        assertTrue(engine.isAlive());
        http.JNI_HTTPCancel(18);
        engine.join(5000);
        assertFalse(engine.isAlive());
        // On Android the cut read throws (K35); this JDK host may instead end the read early
        assertTrue(result[0].startsWith("COMERROR={K35}") || MAP.startsWith(result[0]) && result[0].length() < MAP.length());
    }

    @Test
    public void cancelReachesEveryMatchingTransferWhileOneEnds() throws Exception {
        Field list = AndroidInternetInterface.class.getDeclaredField("requests");
        Field connection = HttpTransfer.class.getDeclaredField("m_hucL_connection");
        list.setAccessible(true);
        connection.setAccessible(true);
        @SuppressWarnings("unchecked")
        Vector<Object> requests = (Vector<Object>) list.get(http);
        boolean[] cut = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            HttpTransfer transfer = new HttpTransfer(controller.get(), TwoNavActivity.settings);
            transfer.m_monitor = 20;
            // Once cut, the transfer ends and its own thread takes it off the list while cancel goes on
            connection.set(transfer, new HttpURLConnection(null) {
                @Override public void disconnect() {
                    cut[n] = true;
                    Thread ended = new Thread(() -> requests.remove(transfer));
                    ended.start();
                    try { ended.join(); } catch (InterruptedException e) { }
                }
                @Override public boolean usingProxy() { return false; }
                @Override public void connect() { }
            });
            requests.add(transfer);
        }
        http.JNI_HTTPCancel(20);
        // Both must be reached even though removing the first shifts the second in the list.
        assertTrue(cut[0] && cut[1]);
    }

    @Test
    public void errorAnswersGiveTheirCodeAndBody() throws Exception {
        assertTrue(http.JNI_PostHTTPStrCallBack(at("/p500", ex -> send(ex, 500, "oops")), "a=1", 1)
                .matches("COMERROR=\\{K35\\}.* 500 Internal Server Error"));
        assertTrue(http.JNI_HTTPDownloadCallBack(at("/d404", ex -> send(ex, 404, "none")), 0, "", "", "", "", 0, 2, 5)
                .matches("COMERROR=\\{K35\\}.* 404"));
        File track = file("t.gpx", "trk");
        String upload = http.JNI_HTTPFileUploadCallBack(at("/u400", ex -> send(ex, 400, "bad track")), track.getPath(), "", "f", 3);
        // An upload error ends with the status line followed directly by the server's body: 400
        // Bad Request then bad track, nothing between.
        assertTrue(upload, upload.startsWith("COMERROR={K35}") && upload.endsWith("400 Bad Request" + "bad track"));
        String gone = http.JNI_HTTPDeleteCallBack(at("/x404", ex -> send(ex, 404, "gone")), 4);
        assertTrue(gone, gone.startsWith("COMERROR={K35}") && gone.endsWith("gone"));
        assertTrue(http.JNI_HTTPDeleteCallBack(at("/x200", ex -> send(ex, 200, "kept")), 5).startsWith("COMERROR={K35}"));
        assertEquals("", http.JNI_PostHTTPStrCallBack(at("/empty", ex -> send(ex, 200, "")), "", 6));
        assertEquals("", body);
    }

    @Test
    public void unreachableServerOrBadUrlGivesK35() throws Exception {
        int closed;
        // Binds a free port and closes it at once, so connections to it are expected to be
        // refused; no url is not a URL at all.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        File track = file("t.gpx", "trk");
        for (String url : new String[] { "http://127.0.0.1:" + closed + "/x", "no url" }) {
            assertTrue(http.JNI_PostHTTPStrCallBack(url, "a=1", 1).startsWith("COMERROR={K35}"));
            assertTrue(http.JNI_HTTPHeadCallBack(url, 1).startsWith("COMERROR={K35}"));
            assertTrue(http.JNI_HTTPDownloadCallBack(url, 1, file("m.bin").getPath(), "", "", "", 0, 1, 5).startsWith("COMERROR={K35}"));
            assertTrue(http.JNI_HTTPFileUploadCallBack(url, track.getPath(), "", "f", 1).startsWith("COMERROR={K35}"));
            assertTrue(http.JNI_HTTPDeleteCallBack(url, 1).startsWith("COMERROR={K35}"));
        }
    }

    @Test
    public void progressCallbackThatRefusesEndsTheTransferWithM8() throws Exception {
        // The callback receives done, total, text, name and monitor; returning false asks for the
        // transfer to stop.
        AndroidInternetInterface refusing = new AndroidInternetInterface(controller.get(),
                (done, total, text, name, monitor) -> false, TwoNavActivity.settings);
        String url = at("/map", ex -> send(ex, 200, MAP));
        // Downloads to memory and to a file, posts and uploads all end with exactly COMERROR={M8}
        // when the callback refuses.
        assertEquals("COMERROR={M8}", refusing.JNI_HTTPDownloadCallBack(url, 0, "", "", "", "", 0, 1, 5));
        assertEquals("COMERROR={M8}", refusing.JNI_HTTPDownloadCallBack(url, 1, file("m.bin").getPath(), "", "", "", 0, 1, 5));
        assertEquals("COMERROR={M8}", refusing.JNI_PostHTTPStrCallBack(url, "a=1", 1));
        File track = file("track.gpx", MAP);
        assertEquals("COMERROR={M8}", refusing.JNI_HTTPFileUploadCallBack(url, track.getPath(), "", "f", 1));
    }
}
