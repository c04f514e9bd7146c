/*
 * Stand-in for the Picargo wallpaper server, run on this machine by the tests and the start
 * command: GET <url>?page=N answers {"data":[...]} with 20 pictures a page, in name order, from
 * stubs/server/pictures; it serves each picture as it is (large) and at half size (middle), and
 * gives its size and the colour of its first pixel for the list's placeholder.
 */
package com.lantarix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class WallpaperServer {
    public static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final File pictures;
    private final String url;

    private WallpaperServer(String url, File pictures) throws IOException {
        this.url = url;
        this.pictures = pictures;
        server = Http.serve(url, this::handle);
    }

    /**
     * Serves the pictures of the folder at the host, port and path of url.
     */
    public static WallpaperServer start(String url, File pictures) throws IOException {
        return new WallpaperServer(url, pictures);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rest = Http.rest(exchange, url);
            if (rest.isEmpty() || rest.equals("/")) {
                Http.send(exchange, 200, "application/json", page(exchange.getRequestURI().getQuery()));
            } else if (rest.startsWith("/large/") || rest.startsWith("/middle/")) {
                File file = new File(pictures, rest.substring(rest.lastIndexOf('/') + 1));
                if (!file.isFile()) {
                    Http.send(exchange, 404, "text/plain", "no such picture".getBytes("UTF-8"));
                } else {
                    BufferedImage image = ImageIO.read(file);
                    Http.send(exchange, 200, "image/png", png(rest.startsWith("/middle/") ? half(image) : image));
                }
            } else {
                Http.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            Http.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private byte[] page(String query) throws IOException {
        int page = Integer.parseInt(Http.parameter(query, "page", "1"));
        String[] names = pictures.list();
        Arrays.sort(names);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(names.length, page * PAGE_SIZE); i++) {
            BufferedImage image = ImageIO.read(new File(pictures, names[i]));
            JsonObject urls = new JsonObject();
            urls.addProperty("middle", url + "/middle/" + names[i]);
            urls.addProperty("large", url + "/large/" + names[i]);
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            item.add("image", urls);
            item.addProperty("width", image.getWidth());
            item.addProperty("height", image.getHeight());
            item.addProperty("color", String.format("#%06x", image.getRGB(0, 0) & 0xffffff));
            item.addProperty("sourceName", names[i]);
            data.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body.toString().getBytes("UTF-8");
    }

    private static BufferedImage half(BufferedImage image) {
        BufferedImage half = new BufferedImage(Math.max(1, image.getWidth() / 2), Math.max(1, image.getHeight() / 2), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = half.createGraphics();
        graphics.drawImage(image, 0, 0, half.getWidth(), half.getHeight(), null);
        graphics.dispose();
        return half;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
