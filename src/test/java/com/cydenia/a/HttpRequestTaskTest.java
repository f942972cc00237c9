/*
 * Exercises the HTTP request tasks against a local HttpServer on an ephemeral port, running each
 * task synchronously on the test thread. The handler logs method, URI, the X-Req header and the
 * body as one line, then answers with the current status and body plus an X-Id header of 7. A Rec
 * records the result type, the JSON bean, the status marker and the order of listener calls. Tests
 * change body and status between runs because the handler reads them on each request.
 */
package com.cydenia.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.n;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<String>();
    /**
     * Encoded as ISO-8859-1, the é is a single byte, so decoding with that charset gives the same
     * string back, as the GET test asserts.
     */
    private byte[] body = "h\u00e9llo".getBytes(StandardCharsets.ISO_8859_1);
    private int status = 200;

    /** Records what the task hands back: as the caller's callback and as its response listener. */
    static class Rec implements CydeNiaCallbackContext, h {
        int type;
        JSONObject bean;
        CydeNiaCallbackContext.a status;
        /**
         * Success appends "a" and failure appends "b", so "a" alone proves one success call and no
         * failure.
         */
        String listener = "";

        public void a(int resultType, Object b) {
            type = resultType;
            bean = (JSONObject) b;
        }

        public void a(CydeNiaCallbackContext.a s) {
            status = s;
        }

        public void a() {
            listener += "a";
        }

        public void b() {
            listener += "b";
        }
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing X-Req header prints as null and a GET sends an empty body, which is why
            // expected lines end in a space.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Req") + " " + sent);
            ex.getResponseHeaders().add("X-Id", "7");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Binds a free port and closes it at once, so connecting to the returned URL is refused while
     * nothing else takes that port.
     */
    private static String refused() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static Rec run(HttpRequestTask task, Rec rec) {
        task.setOnResponseListener(rec);
        task.run();
        return rec;
    }

    @Test
    public void getSendsHeadersAndReturnsResponseInCharsetWithAskedHeaders() throws Exception {
        Rec rec = new Rec();
        // The server sends only X-Id, so X-Missing is asked for but absent from the resulting
        // object.
        JSONObject heads = HttpRequestTask.getResponseHeader(new JSONArray("[\"X-Id\",\"X-Missing\"]"));
        run(new GetRequest(rec, base + "/get", new JSONObject("{\"X-Req\":\"1\"}"), 100, true, 5, heads, "ISO-8859-1"), rec);

        assertEquals("GET /get 1 ", requests.get(0));
        assertEquals(1, rec.type);
        assertEquals(200, rec.bean.getInt("stateCode"));
        assertEquals("h\u00e9llo", rec.bean.getString("response"));
        assertEquals("{\"X-Id\":\"7\"}", rec.bean.getJSONObject("responseHeaders").toString());
        assertEquals("a", rec.listener);
    }

    @Test
    public void postSendsBodyAndHeaders() throws Exception {
        Rec rec = new Rec();
        // A null header list leaves out the responseHeaders key entirely.
        run(new PostRequest(rec, base + "/post", new JSONObject("{\"X-Req\":\"2\"}"), "k=v", 400, true, 5, null, "ISO-8859-1"), rec);

        assertEquals("POST /post 2 k=v", requests.get(0));
        assertEquals("a", rec.listener);
        assertEquals(1, rec.type);
        assertEquals("h\u00e9llo", rec.bean.getString("response"));
        assertFalse(rec.bean.has("responseHeaders"));
    }

    @Test
    public void downloadSavesUnzipsAndServesAnExistingFileWithoutRequest() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("dir/inner.txt"));
            out.write("inside".getBytes(StandardCharsets.UTF_8));
        }
        body = zip.toByteArray();
        File saved = new File(tmp.getRoot(), "new/ad.zip");
        // The folder new does not exist yet, so the download has to create it. Only the listener
        // Rec is checked here.
        Rec rec = run(new DownloadRequest(new Rec(), base + "/ad.zip", null, saved.getPath(), 300, false, 5,
                DownloadRequest.EXTRA_ZIP, null, "UTF-8"), new Rec());

        assertEquals("a", rec.listener);
        assertEquals(body.length, saved.length());
        // The entry dir/inner.txt is extracted beside the zip, under new rather than into a folder
        // of its own.
        assertEquals("inside", new String(Files.readAllBytes(new File(tmp.getRoot(), "new/dir/inner.txt").toPath()), StandardCharsets.UTF_8));

        // Replaces the saved file with other text, so the next result can only come from disk.
        Files.write(saved.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        Rec cached = new Rec();
        run(new DownloadRequest(cached, base + "/ad.zip", null, saved.getPath(), 300, true, 5, 0, null, "UTF-8"), cached);
        // Still one request: with the file present, this task returns its text with status 200
        // without contacting the server.
        assertEquals(1, requests.size());
        assertEquals(200, cached.bean.getInt("stateCode"));
        assertEquals("cached", cached.bean.getString("response"));
    }

    @Test
    public void downloadOfErrorStatusFailsAndKeepsNoFileThenWholeTextIsReturned() throws Exception {
        File saved = new File(tmp.getRoot(), "ad.txt");
        status = 404;
        Rec failed = new Rec();
        run(new DownloadRequest(failed, base + "/ad.txt", null, saved.getPath(), 300, true, 5, 0, null, "UTF-8"), failed);
        // A 404 is reported as result type 9 with the status in stateCode, and no file is left.
        assertEquals(9, failed.type);
        assertEquals(404, failed.bean.getInt("stateCode"));
        assertFalse(saved.exists());

        status = 200;
        // 1400 euro signs are 4200 UTF-8 bytes of three-byte characters, and the response must
        // decode all of them intact.
        String text = "\u20ac".repeat(1400);
        body = text.getBytes(StandardCharsets.UTF_8);
        Rec rec = new Rec();
        run(new DownloadRequest(rec, base + "/ad.txt", null, saved.getPath(), 300, true, 5, 0, null, "UTF-8"), rec);
        // There are two requests, the failed one and this one, so nothing from the 404 run was
        // served from disk.
        assertEquals(2, requests.size());
        assertEquals(text, rec.bean.getString("response"));
    }

    @Test
    public void trackKeepsUrlUntilSentWith200() throws Exception {
        // Moves the shared framework directory into the temporary folder so kept track files land
        // in its Track folder. The static value is not restored afterwards.
        com.cydenia.e.b = tmp.getRoot().getPath() + File.separator;
        File dir = new File(com.cydenia.e.b + "Track/");

        status = 500;
        // A 500 answer keeps the URL in a file whose whole content is that URL.
        run(new TrackRequest(null, base + "/t1", null, 200, false, 5, null, 0, "UTF-8"), new Rec());
        File[] kept = dir.listFiles();
        assertEquals(1, kept.length);
        assertEquals(base + "/t1", new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));

        status = 200;
        // Resending from the kept file gets a 200 answer, which reports success and deletes the
        // file.
        Rec rec = run(new TrackRequest(kept[0], 0, 0), new Rec());
        assertEquals("GET /t1 null ", requests.get(1));
        assertEquals("a", rec.listener);
        assertFalse(kept[0].exists());

        // A track answered with 200 straight away leaves no file behind.
        run(new TrackRequest(null, base + "/t2", null, 200, false, 5, null, 0, "UTF-8"), new Rec());
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void trackOnRefusedConnectionRetriesThenFailsAndKeepsFile() throws Exception {
        File file = tmp.newFile("t.dat");
        Files.write(file.toPath(), refused().getBytes(StandardCharsets.UTF_8));
        Rec cb = new Rec();
        TrackRequest track = new TrackRequest(file, 1, 2);
        // This constructor takes no callback, so the callback is set through the field.
        track.mCallbackContext = cb;
        run(track, cb);

        // A refused connection ends in result type 9 and a single failure listener call, and the
        // file is kept for a later attempt.
        assertEquals(9, cb.type);
        assertEquals("b", cb.listener);
        assertTrue(file.exists());
    }

    @Test
    public void refusedConnectionFailsAndCancelledRequestReportsError() throws Exception {
        Rec rec = new Rec();
        run(new GetRequest(rec, refused(), null, 100, true, 5, null, "UTF-8"), rec);
        assertEquals(9, rec.type);
        assertEquals("b", rec.listener);

        Rec cancelled = new Rec();
        GetRequest get = new GetRequest(cancelled, base, null, 100, true, 5, null, "UTF-8");
        // Cancelled before run, the task sends nothing, sets the error status and still notifies
        // the failure listener.
        get.cancel();
        run(get, cancelled);
        assertEquals(n.STATUS_ERROR, cancelled.status);
        assertEquals("b", cancelled.listener);
        assertTrue(requests.isEmpty());
    }
}
