/*
 * Shared by the stub servers of stubs/server: serving a URL, writing an answer, reading a query
 * parameter.
 */
package com.lantarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

final class Http {
    private Http() {
    }

    /**
     * Answers requests under the path of url at its host and port.
     */
    static HttpServer serve(String url, HttpHandler handler) throws IOException {
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), handler);
        server.start();
        return server;
    }

    /**
     * The request's path after the path of url.
     */
    static String rest(HttpExchange exchange, String url) {
        return exchange.getRequestURI().getPath().substring(URI.create(url).getPath().length());
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String parameter(String query, String name, String fallback) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return fallback;
    }
}
