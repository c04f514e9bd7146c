/*
 * Stand-in for the studio's apps server, run on this machine by the tests and the start command:
 * GET <url> answers the {"data":[...]} list of its data file (stubs/server/apps.json), with each
 * icon path made a URL of this server, and GET <url>/icons/NAME serves the icons beside that file.
 * A data file that cannot be read makes every answer an error (500).
 */
package com.lantarix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServer {
    private final HttpServer server;
    private final File dataFile;
    private final String url;

    private AppsServer(String url, File dataFile) throws IOException {
        this.url = url;
        this.dataFile = dataFile;
        server = Http.serve(url, this::handle);
    }

    public static AppsServer start(String url, File dataFile) throws IOException {
        return new AppsServer(url, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rest = Http.rest(exchange, url);
        try {
            if (rest.isEmpty() || rest.equals("/")) {
                JsonObject body = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement app : body.getAsJsonArray("data")) {
                    JsonObject object = app.getAsJsonObject();
                    object.addProperty("icon", url + "/" + object.get("icon").getAsString());
                }
                Http.send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            } else if (rest.startsWith("/icons/")) {
                File icon = new File(dataFile.getParentFile(), rest.substring(1));
                Http.send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                Http.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            Http.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
