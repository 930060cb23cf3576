// Stand-in of the social network's servers, which can't be had here: a small HTTP server on
// 127.0.0.1 for the tests and the README's start. It keeps the unread counts of messages and of
// notifications, renders them on /home.php in the elements the app's scripts know, and serves a
// picture for each user id.
package com.privabex.litef.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class SiteServer {
    public final HttpServer server;
    public int messages, notifications;

    public SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        String type = "text/html";
        byte[] body;
        if (path.equals("/messages")) {
            messages = post ? messages + 1 : 0;
            body = "<p>Messages</p>".getBytes();
        } else if (path.equals("/notifications.php")) {
            notifications = post ? notifications + 1 : 0;
            body = "<p>Notifications</p>".getBytes();
        } else if (path.equals("/home.php")) {
            body = ("<div id=\"messages_jewel\"><a href=\"/messages\"><span>" + messages + "</span></a></div>"
                    + "<div id=\"notifications_jewel\"><a href=\"/notifications.php\"><span>" + notifications
                    + "</span></a></div>").getBytes();
        } else if (path.matches("/[^/]+/picture")) {
            type = "image/png";
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(path.split("/")[1].hashCode() | 0x404040).getRGB();
            for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
