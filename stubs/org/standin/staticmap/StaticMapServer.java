// Stand-in for the static map image web service that ShareActivity asks over HTTP, which this
// machine cannot reach: a small HTTP server on loopback. It answers a map request with a PNG of
// the size times the scale asked for, a plain placeholder with the requested centre marked.
package org.standin.staticmap;

import com.sun.net.httpserver.HttpExchange;

import org.standin.LoopbackServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StaticMapServer extends LoopbackServer {

    /** Starts the server on the loopback port given (0 for any free one). */
    public StaticMapServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        byte[] png;
        try {
            png = map(params.get("size"), params.getOrDefault("scale", "1"), params.get("center"));
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", png);
    }

    /** A plain map of size ("WxH") times scale, with a red mark at its centre when one is asked for. */
    static byte[] map(String size, String scale, String center) throws IOException {
        String[] wh = size.split("x");
        int s = Integer.parseInt(scale);
        int w = Integer.parseInt(wh[0]) * s, h = Integer.parseInt(wh[1]) * s;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 230, 201));
        g.fillRect(0, 0, w, h);
        if (center != null) {
            g.setColor(Color.RED);
            g.fillOval(w / 2 - 6 * s, h / 2 - 6 * s, 12 * s, 12 * s);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
