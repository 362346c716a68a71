/*
 * Checks how UnitTestPropertiesExtension merges properties downloaded over HTTP with a local file,
 * caches the download, and ignores refused or HTML answers. setUp points user.home at a fresh
 * temporary directory and starts a loopback server that counts its requests. connect writes the
 * connection file that each extension built afterwards reads.
 */
package com.pelmerio.commons;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import com.pelmerio.commons.util.io.StreamUtil;
import com.pelmerio.junit.AbstractTestCase;
import com.sun.net.httpserver.HttpServer;

public class UnitTestPropertiesExtensionTest extends AbstractTestCase {

    private String userHome;
    private File pelmerioDir;
    private HttpServer server;
    /**
     * The handler runs on the server's own thread, so an atomic counter lets the test thread read
     * the count.
     */
    private AtomicInteger requests = new AtomicInteger();

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        userHome = System.getProperty("user.home");
        File home = Files.createTempDirectory("home").toFile();
        // Sends the .pelmerio files to a throwaway directory; tearDown puts the saved value back.
        System.setProperty("user.home", home.getPath());
        pelmerioDir = new File(home, ".pelmerio");
        pelmerioDir.mkdirs();
        // Port 0 lets the system pick a free port, which connect reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers only with the right basic-auth header; /html answers with a page
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean authorized = "Basic am9lOnNlY3JldA==".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean html = exchange.getRequestURI().getPath().equals("/html");
            byte[] body = "remote=yes\nshared=remote\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "text/plain");
            exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop(0);
        System.setProperty("user.home", userHome);
        super.tearDown();
    }

    private void connect(String path, String password) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Each call overwrites the file, so a second connect switches the path and password.
        StreamUtil.writeString(new File(pelmerioDir, "junit-connect.properties"),
                "url=" + url + "\nuser=joe\npassword=" + password + "\n", "utf-8");
    }

    public void testRemoteLocalAndCache() throws Exception {
        connect("/props", "secret");
        StreamUtil.writeString(new File(pelmerioDir, "unittest-pelmerio.local.properties"), "shared=local\n", "utf-8");
        UnitTestPropertiesExtension extension = new UnitTestPropertiesExtension();
        assertEquals("yes", extension.getProperty("remote"));
        assertEquals("local", extension.getProperty("shared"));
        assertEquals(1, requests.get());
        // The cached copy is less than a day old, so it is not downloaded again
        assertEquals("yes", new UnitTestPropertiesExtension().getProperty("remote"));
        assertEquals(1, requests.get());
    }

    public void testRefusedAnswersAreNotTaken() throws Exception {
        connect("/props", "wrong");
        // The body still holds remote=yes with the 401, so null shows the refused answer was not
        // used.
        assertNull(new UnitTestPropertiesExtension().getProperty("remote"));
        assertTrue(new File(pelmerioDir, "unittest-pelmerio.local.properties").exists());
        // Deleting the remote cache file keeps the next extension from reusing any copy, so it
        // must ask the server again; the count of 2 shows both attempts reached it.
        new File(pelmerioDir, "unittest-pelmerio.remote.properties").delete();
        connect("/html", "secret");
        assertNull(new UnitTestPropertiesExtension().getProperty("remote"));
        assertEquals(2, requests.get());
    }
}
