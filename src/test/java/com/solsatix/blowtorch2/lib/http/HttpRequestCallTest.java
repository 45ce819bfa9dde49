/*
 * Checks the HTTP request helpers: the argument and header checks, which return a message or null;
 * the capped body read; the folding of response headers; and HttpRequestFetch.fetch against a
 * local server and a closed port. Several rejection cases break more than one rule at once, to
 * show which check is reported first.
 */
package com.solsatix.blowtorch2.lib.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HttpRequestCallTest {

    @Test
    public void rejectionChecksNameMethodBodyThenUrl() {
        // The method and url are bad too, yet the empty name is reported first.
        assertEquals("function name is empty", HttpRequestCall.rejection("PUT", "x", null, ""));
        assertEquals("method must be GET or POST", HttpRequestCall.rejection("PUT", "http://h/", null, "f"));
        // The method is trimmed and its case is ignored, so " get " counts as GET and its body is
        // refused.
        assertEquals("GET does not take a body", HttpRequestCall.rejection(" get ", "http://h/", new byte[] {1}, "f"));
        assertEquals("url is empty", HttpRequestCall.rejection("POST", " ", null, "f"));
        assertEquals("url is not http or https", HttpRequestCall.rejection("POST", "ftp://h/", null, "f"));
        // A scheme followed by a single slash is refused like a foreign scheme.
        assertEquals("url is not http or https", HttpRequestCall.rejection("POST", "http:/path", null, "f"));
        // A lowercase method and a url with surrounding spaces pass, and POST may carry a body.
        assertNull(HttpRequestCall.rejection("post", " https://h/x ", new byte[] {1}, "f"));
    }

    @Test
    public void headerRejectionRefusesBadNamesConnectionFieldsAndLineBreaks() {
        assertEquals("header name is not valid: a b", HttpRequestCall.headerRejection(Collections.singletonMap("a b", "v")));
        // Connection fields are matched regardless of case, and the message repeats the name as
        // given.
        assertEquals("header HOST is set by the connection", HttpRequestCall.headerRejection(Collections.singletonMap("HOST", "v")));
        assertEquals("header X has no value", HttpRequestCall.headerRejection(Collections.singletonMap("X", null)));
        // CR LF in a value would start a new header line, here Y, so it is refused.
        assertEquals("header X contains a line break", HttpRequestCall.headerRejection(Collections.singletonMap("X", "a\r\nY: b")));
        assertNull(HttpRequestCall.headerRejection(Collections.singletonMap("X-Key", "30")));
    }

    @Test
    public void readRefusesABodyOverTheCapAndHeadersFoldRepeats() throws Exception {
        // A body of exactly the cap is kept whole.
        assertArrayEquals(new byte[] {1, 2}, HttpRequestCall.read(new ByteArrayInputStream(new byte[] {1, 2}), 2).bytes);
        // One byte over the cap: the read reports overCap and returns no bytes, not a cut-off
        // body.
        HttpRequestCall.Read over = HttpRequestCall.read(new ByteArrayInputStream(new byte[3]), 2);
        assertTrue(over.overCap);
        assertEquals(0, over.bytes.length);
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        // The null key holds the status line and is left out of the result.
        fields.put(null, Arrays.asList("HTTP/1.1 200 OK"));
        fields.put("Set-Cookie", Arrays.asList("a", "b"));
        fields.put("set-cookie", Arrays.asList("c"));
        // Names that differ only in case are merged under the lowercase name, with their values
        // joined by newlines in the order met.
        assertEquals(Collections.singletonMap("set-cookie", "a\nb\nc"), HttpRequestCall.responseHeaders(fields));
    }

    @Test
    public void fetchReportsAnErrorReplyWithItsBodyAndAnUnreachableServer() throws Exception {
        // Port 0 picks a free port; the handler answers every path with 404 and a four-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, 4);
            exchange.getResponseBody().write("gone".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // A 404 is not ok, yet the reply's body is still returned along with the error.
            HttpRequestFetch.Outcome missing = HttpRequestFetch.fetch("GET", "http://localhost:" + server.getAddress().getPort() + "/x", null);
            assertFalse(missing.ok);
            assertEquals("server answered 404", missing.err);
            assertEquals("gone", new String(missing.body));
        } finally {
            server.stop(0);
        }
        int closed;
        // Binds a free port and closes it at once, so nothing listens there when fetch connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        HttpRequestFetch.Outcome refused = HttpRequestFetch.fetch("POST", "http://localhost:" + closed + "/", null);
        assertFalse(refused.ok);
        // With no reply the status is 0; the error text comes from the connection failure, so only
        // its presence is checked.
        assertEquals(0, refused.status);
        assertTrue(refused.err.length() > 0);
    }
}
