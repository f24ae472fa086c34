// Stand-in for the OpenWeatherMap API server, for runs and tests on this machine: on loopback it
// answers GET /data/2.5/weather and /data/2.5/forecast/daily for the place in a data file nearest
// to lat and lon. A line a place: name,latitude,longitude,temperature in °C,description, then
// min,max,description for each day from today.
package openweathermap;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ApiServer {

    public static HttpServer start(String placesFile) throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(placesFile))) {
            if (!line.trim().isEmpty()) places.add(line.split(","));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/", exchange -> {
            int status = 200;
            String answer;
            try {
                double lat = 0, lon = 0;
                // appid and units are ignored: any key gets an answer and temperatures come back
                // as written in the file, while the real API rejects a bad key with 401 and
                // converts to the units asked for.
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    if (pair.startsWith("lat=")) lat = Double.parseDouble(pair.substring(4));
                    if (pair.startsWith("lon=")) lon = Double.parseDouble(pair.substring(4));
                }
                String[] place = places.get(0);
                for (String[] p : places) {
                    if (distance(p, lat, lon) < distance(place, lat, lon)) place = p;
                }
                String path = exchange.getRequestURI().getPath();
                if (path.endsWith("/weather")) {
                    answer = new JSONObject().put("name", place[0])
                            .put("main", new JSONObject().put("temp", Double.parseDouble(place[3])))
                            .put("weather", new JSONArray().put(new JSONObject().put("description", place[4]))).toString();
                } else if (path.endsWith("/forecast/daily")) {
                    JSONArray list = new JSONArray();
                    long today = System.currentTimeMillis() / 1000;
                    for (int i = 5; i + 2 < place.length; i += 3) {
                        list.put(new JSONObject().put("dt", today + (i - 5) / 3 * 86400L)
                                .put("temp", new JSONObject().put("min", Double.parseDouble(place[i])).put("max", Double.parseDouble(place[i + 1])))
                                .put("weather", new JSONArray().put(new JSONObject().put("description", place[i + 2]))));
                    }
                    answer = new JSONObject().put("city", new JSONObject().put("name", place[0])).put("list", list).toString();
                } else {
                    status = 404;
                    answer = "{\"cod\":\"404\",\"message\":\"not found\"}";
                }
            } catch (Exception e) {
                status = 400;
                answer = "{\"cod\":\"400\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * This squared difference in degrees, with no wrap at ±180, only ranks the file's lines to
     * find the nearest one, whereas the real API answers for any coordinates, not for one of a few
     * listed places.
     */
    private static double distance(String[] place, double lat, double lon) {
        double dLat = Double.parseDouble(place[1]) - lat, dLon = Double.parseDouble(place[2]) - lon;
        return dLat * dLat + dLon * dLon;
    }
}
