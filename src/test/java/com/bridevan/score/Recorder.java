package com.bridevan.score;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test support: a loopback HTTP server that records each request in one line and gives one answer. */
public final class Recorder {
    public final HttpServer server;
    /**
     * The server's handler thread appends while the test thread reads, hence a concurrent list.
     */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * volatile so that a value the test sets is seen by the handler thread.
     */
    public volatile String answer = "{\"code\":0}";

    public Recorder() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::record);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void record(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // getFirst returns null for a missing header, which appears in the line as the text
        // "null".
        seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                + " app=" + ex.getRequestHeaders().getFirst("BrideVan-App") + " type=" + ex.getRequestHeaders().getFirst("Content-Type")
                + " body=" + body);
        ex.getResponseHeaders().add("BrideVan-Chat-Id", "42");
        ex.getResponseHeaders().add("BrideVan-SendUserId", "7");
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count, so non-ASCII answers are
        // framed correctly.
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
