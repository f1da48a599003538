package com.sf.flat;

import static com.sf.flat.TestApp.await;
import static com.sf.flat.TestApp.calls;
import static com.sf.flat.TestApp.idle;
import static com.sf.flat.TestApp.pageUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sf.flat.http.server.SimpleFileServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J5 open a game, J6 update, J7 the local file server: zips from a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class GamesTest {
    private static final String INDEX = "<html>game</html>";
    /**
     * Holds one entry per request: the Range header, or "null" when there is none.
     */
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private byte[] zip;
    private MainActivity main;

    @Before
    public void serveAZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(INDEX.getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
        // Port 0 lets the system pick a free port, which url reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            if (exchange.getRequestURI().getPath().equals("/missing.zip")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Every non-digit is stripped, so "bytes=10-" gives from = 10. The reply is then
                // the last zip.length - 10 bytes, with status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(range == null ? 200 : 206, zip.length - from);
                exchange.getResponseBody().write(zip, from, zip.length - from);
            }
            exchange.close();
        });
        server.start();
        main = TestApp.startMain();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void naviResumesADownloadUnpacksItAndTheLocalServerServesTheGame() throws Exception {
        String url = url("/game.zip");
        // The zip's first 10 bytes are written to the download's .tmp path, so the next navi is
        // expected to ask only for bytes=10-.
        try (FileOutputStream part = new FileOutputStream(XGPathHelper.getFullPath(url, 1, 5) + ".tmp")) {
            part.write(zip, 0, 10);
        }
        JavaScriptSupport.get().navi(url, "cb", 5, 1);
        await(() -> !calls("cb").isEmpty());
        assertEquals("[bytes=10-]", ranges.toString());
        String game = new JSONObject(calls("cb").get(0)).getString("url");
        String prefix = "http://localhost:" + SimpleFileServer.getInstance().getListeningPort() + "/";
        // The game URL is the local server's address followed by getLocalIndexHtml for the same
        // url and numbers.
        assertEquals(prefix + XGPathHelper.getLocalIndexHtml(url, 1, 5), game);
        assertEquals(INDEX, get(game));

        // Unpacked already: no download, the same URL.
        JavaScriptSupport.get().navi(url, "cb", 5, 1);
        idle(0);
        // The second navi must give the same payload without a new request, so ranges still has
        // one entry.
        assertEquals(List.of(calls("cb").get(0), calls("cb").get(0)), calls("cb"));
        assertEquals(1, ranges.size());
        // The local server also serves the bundled assets in the form navi builds.
        assertTrue(get(prefix + "file:///android_asset/app/index.html").contains("sfImp"));
    }

    @Test
    public void naviOfAnotherGameOfTheSameVerKeepsTheFirstOnesCopy() throws Exception {
        // a.zip and b.zip share the last argument 1. Asking for a.zip again after b.zip is
        // expected to cause no third download and to give a.zip's first answer.
        JavaScriptSupport.get().navi(url("/a.zip"), "cb", 5, 1);
        await(() -> calls("cb").size() == 1);
        JavaScriptSupport.get().navi(url("/b.zip"), "cb", 6, 1);
        await(() -> calls("cb").size() == 2);
        JavaScriptSupport.get().navi(url("/a.zip"), "cb", 5, 1);
        await(() -> calls("cb").size() == 3);
        assertEquals(2, ranges.size());
        assertEquals(calls("cb").get(0), calls("cb").get(2));
    }

    @Test
    public void naviWithAnEmptyUrlOrAFailedDownloadAnswersEmpty() throws Exception {
        // Both the empty url and the 404 are expected to answer with an empty string.
        JavaScriptSupport.get().navi("", "cb", 5, 1);
        JavaScriptSupport.get().navi(url("/missing.zip"), "cb", 6, 1);
        await(() -> calls("cb").size() == 2);
        assertEquals(List.of("", ""), calls("cb"));
    }

    @Test
    public void updateOfAGameAnswersOkWithItsLocalUrl() throws Exception {
        JavaScriptSupport.get().start("0", url("/game.zip"), 7, "cb", 1);
        await(() -> !calls("cb").isEmpty());
        JSONObject answer = new JSONObject(calls("cb").get(0));
        assertEquals("ok", answer.getString("r"));
        assertEquals(INDEX, get(answer.getString("url")));
    }

    @Test
    public void updateOfTheHomeSavesItAndRestartsTheWebViewOnIt() throws Exception {
        // Type "0" with id 0 is the home update; progress 100 is reported as well, as the page
        // would report it.
        JavaScriptSupport.get().start("0", url("/home.zip"), 0, "cb", 1);
        JavaScriptSupport.get().updateH5Loading(100);
        // Waits until the web view has moved off DEFAULT_URL onto a file ending in index.html.
        await(() -> pageUrl(main).endsWith("index.html") && !pageUrl(main).equals(MainActivity.DEFAULT_URL));
        String home = main.getSharedPreferences("sfhome", Context.MODE_PRIVATE).getString("homepath", null);
        assertEquals(home, pageUrl(main));
        assertEquals(INDEX, new String(Files.readAllBytes(new File(home.substring(7)).toPath()), StandardCharsets.UTF_8));
        // The new home is the second stage: the overlay stays until it reports 100.
        idle(10000);
        assertNotNull(main.findViewById(R.id.precentText));
        JavaScriptSupport.get().onSecondLoadStart();
        JavaScriptSupport.get().updateH5Loading(100);
        idle(0);
        assertNull(main.findViewById(R.id.precentText));
    }

    @Test
    public void updateOfTheApkStartsItsInstallAndDownloadsItOnce() throws Exception {
        // start runs twice with type "1". Each run must launch an install intent for the zip's
        // bytes, yet ranges ends with one request, so the second run reuses the file.
        for (int i = 0; i < 2; i++) {
            JavaScriptSupport.get().start("1", url("/app.apk"), 0, "cb", 3);
            Intent[] install = new Intent[1];
            // The one-slot array lets the lambda keep the intent it found for the asserts that
            // follow.
            await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(zip, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        }
        assertEquals(1, ranges.size());
    }

    @Test
    public void failedUpdateAnswersFailAndReleasesTheOverlay() throws Exception {
        // A 404 home download must answer {"r":"fail"} and, once the page reports 100, leave no
        // overlay behind.
        JavaScriptSupport.get().start("0", url("/missing.zip"), 0, "cb", 1);
        JavaScriptSupport.get().updateH5Loading(100);
        await(() -> !calls("cb").isEmpty());
        idle(0);
        assertEquals(List.of("{\"r\":\"fail\"}"), calls("cb"));
        assertNull(main.findViewById(R.id.precentText));
    }
}
