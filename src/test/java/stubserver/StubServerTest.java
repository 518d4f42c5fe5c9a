package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

public class StubServerTest {
    private StubServer server;
    private Path outside;
    private byte[] video = new byte[20000];

    @Before
    public void setUp() throws Exception {
        Path media = Files.createTempDirectory("stub-media");
        new Random(1).nextBytes(video);
        Files.createDirectories(media.resolve("a_video_exam/term0"));
        Files.write(media.resolve("a_video_exam/term0/unit1.mp4"), video);
        Files.writeString(media.resolve(".state.properties"), "user.a.pwd=x\n");
        outside = Files.createTempFile(media.getParent(), "outside", ".mp3");
        server = new StubServer(0, media);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        outside.toFile().delete();
    }

    private HttpURLConnection get(String path, String range) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        if (range != null) {
            conn.setRequestProperty("RANGE", range);
        }
        return conn;
    }

    @Test
    public void aResumedDownloadGetsTheRestOfTheFile() throws Exception {
        String path = "/example_gzyw/a_video_exam/term0/unit1.mp4";
        HttpURLConnection whole = get(path, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals(20000, whole.getContentLength());

        HttpURLConnection tail = get(path, "bytes=15000-");
        assertEquals(206, tail.getResponseCode());
        assertEquals("bytes 15000-19999/20000", tail.getHeaderField("Content-Range"));
        try (InputStream in = tail.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(video, 15000, 20000), in.readAllBytes());
        }
        assertEquals(416, get(path, "bytes=20000-").getResponseCode());
    }

    @Test
    public void onlyMediaFilesAreServed() throws Exception {
        assertEquals(404, get("/example_gzyw/.state.properties", null).getResponseCode());
        assertEquals(404, get("/example_gzyw/" + outside.toAbsolutePath(), null).getResponseCode());
        assertEquals(404, get("/example_gzyw/a_video_exam/term0/unit9.mp4", null).getResponseCode());
    }
}
