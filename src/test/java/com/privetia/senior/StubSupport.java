package com.privetia.senior;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/**
 * Starts stubs/server in-process on loopback in a fresh media folder and points the app at it (the
 * URL_IP setting, Constant.URL_IP, and the http proxy for any host the code names). credit() writes
 * the stub's state file as an operator would; the stub itself offers no way to credit points.
 */
public class StubSupport {
    public final Path media;
    private final StubServer server;
    private HttpServer chunked;

    public StubSupport(Context context) throws Exception {
        media = Files.createTempDirectory("stub-media");
        server = new StubServer(0, media);
        server.start();
        String url = "http://127.0.0.1:" + server.getPort();
        PrefUtil.save_URL_IP_USE(context, url);
        Constant.URL_IP = url;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    public void stop() {
        // The proxy settings stay: a request to a named host after this fails instead of leaving.
        server.stop();
        if (chunked != null) {
            chunked.stop(0);
        }
    }

    /**
     * Points the app (URL_IP) at a second loopback server that sends the media files from the asked
     * offset on with chunked encoding, so no Content-Length comes with them.
     */
    public void chunked(Context context) throws Exception {
        chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/example_gzyw/", ex -> {
            byte[] body = Files.readAllBytes(media.resolve(ex.getRequestURI().getPath().substring("/example_gzyw/".length())));
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        chunked.start();
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort();
        PrefUtil.save_URL_IP_USE(context, url);
        Constant.URL_IP = url;
    }

    public Properties state() throws Exception {
        Properties state = new Properties();
        Path file = media.resolve(".state.properties");
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                state.load(r);
            }
        }
        return state;
    }

    public void credit(String user, int points) throws Exception {
        Properties state = state();
        String key = "user." + user + ".points";
        state.setProperty(key, "" + (Integer.parseInt(state.getProperty(key)) + points));
        try (Writer w = Files.newBufferedWriter(media.resolve(".state.properties"), StandardCharsets.UTF_8)) {
            state.store(w, null);
        }
    }

    /**
     * Runs the main looper until condition holds (background requests post their answers to it).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 5 s");
    }
}
