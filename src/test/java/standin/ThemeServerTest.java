/*
 * Starts the file server on port 18788, then checks the launcher version answers and a resumed
 * download over HTTP on localhost; the helpers connect to that fixed port, so the server must be
 * running first.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ThemeServerTest {
    static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://localhost:18788" + path).openConnection();
    }

    static String body(String path) throws Exception {
        try (InputStream in = get(path).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void versionCheckRefusesOldSystemsAndBadParametersAndFilesResumeWithRange() throws Exception {
        HttpServer server = ThemeServer.start(18788, new File("stubs/files"));
        try {
            String query = "/launcher/version?version=300&channel=10011&apkType=";
            // An sdkVersion of 19 is below the lowest one listed for CLauncher, so the answer is
            // code 101; an unknown apkType, or no channel, gives 102.
            assertEquals("{\"code\":101}", body(query + "CLauncher&sdkVersion=19"));
            assertEquals("{\"code\":102}", body(query + "Other&sdkVersion=35"));
            assertEquals("{\"code\":102}", body("/launcher/version?version=300&apkType=CLauncher&sdkVersion=35"));

            HttpURLConnection range = get("/files/CLauncher-450.apk");
            // An open range from byte 100000 of a 131072-byte file must return 206 and the last
            // 31072 bytes, compared with the file on disk.
            range.setRequestProperty("Range", "bytes=100000-");
            assertEquals(206, range.getResponseCode());
            assertEquals("bytes 100000-131071/131072", range.getHeaderField("Content-Range"));
            byte[] whole = Files.readAllBytes(new File("stubs/files/CLauncher-450.apk").toPath());
            try (InputStream in = range.getInputStream()) {
                assertArrayEquals(Arrays.copyOfRange(whole, 100000, whole.length), in.readAllBytes());
            }
        } finally {
            // The server is stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
