/*
 * Shared by the stub servers of stubs/server: serving a URL over TLS, writing an answer, reading a
 * query parameter. The servers' certificate, self-signed for 127.0.0.1 and localhost, is in
 * stubs/server/localhost.p12, which the tests' JVM trusts (pom.xml).
 */
package com.lantarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Http {
    private static final String KEY_STORE = "stubs/server/localhost.p12";
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private Http() {
    }

    /**
     * Answers requests under the path of url at its host and port.
     */
    static HttpServer serve(String url, HttpHandler handler) throws IOException {
        URI uri = URI.create(url);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext(uri.getPath(), handler);
        server.start();
        return server;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
