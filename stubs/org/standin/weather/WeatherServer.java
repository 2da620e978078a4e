// Stand-in for the current-weather web service that WeatherActivity asks over HTTP, which this
// machine cannot reach: a small HTTP server on loopback. It answers "query=lat,lon" with the
// current weather of the nearest place in places.csv, in the shape the app parses; a request
// without a location gets an error body.
package org.standin.weather;

import com.sun.net.httpserver.HttpExchange;

import org.standin.LoopbackServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer extends LoopbackServer {
    private final List<String[]> places = new ArrayList<>();

    /** Starts the server on the loopback port given (0 for any free one). */
    public WeatherServer(int port) throws IOException {
        super(port);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) places.add(line.split(","));
        }
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String query = null;
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("query=")) query = URLDecoder.decode(pair.substring(6), "UTF-8");
        }
        String body;
        String[] latLon = query == null ? new String[0] : query.split(",");
        try {
            body = current(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), exchange.getLocalAddress());
        } catch (RuntimeException e) {
            body = "{\"success\":false,\"error\":{\"code\":601,\"type\":\"missing_query\","
                    + "\"info\":\"Please specify a valid location identifier using the query parameter.\"}}";
        }
        send(exchange, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The current weather of the place nearest to lat, lon. */
    String current(double lat, double lon, InetSocketAddress self) {
        String[] p = places.get(0);
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double d = distance(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (d < best) {
                best = d;
                p = place;
            }
        }
        String icon = "http://" + self.getHostString() + ":" + self.getPort() + "/images/" + p[5] + ".png";
        return "{\"request\":{\"type\":\"LatLon\",\"query\":\"Lat " + lat + " and Lon " + lon + "\",\"unit\":\"m\"},"
                + "\"location\":{\"name\":\"" + p[0] + "\",\"lat\":\"" + p[1] + "\",\"lon\":\"" + p[2] + "\"},"
                + "\"current\":{\"temperature\":" + p[3] + ",\"weather_code\":" + p[4]
                + ",\"weather_icons\":[\"" + icon + "\"],\"weather_descriptions\":[\"" + p[6] + "\"]"
                + ",\"wind_speed\":" + p[7] + ",\"wind_degree\":" + p[8] + ",\"wind_dir\":\"" + p[9] + "\""
                + ",\"pressure\":" + p[10] + ",\"precip\":0,\"humidity\":" + p[11] + ",\"cloudcover\":" + p[12]
                + ",\"feelslike\":" + p[3] + ",\"is_day\":\"" + p[13] + "\"}}";
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
