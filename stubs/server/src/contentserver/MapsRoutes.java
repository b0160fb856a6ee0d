// Stand-in for the app's content servers: the maps requests, with their real behaviour.
package contentserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import contentserver.ContentServer.Request;
import contentserver.ContentServer.Response;

final class MapsRoutes {

    private MapsRoutes() {
    }

    static void register(ContentServer s) {
        // Forecast: GET /forecast/<lat>/<lon>?units=us|si|auto on either forecast host. The answer is
        // the forecast of the weather station nearest to lat/lon among <content>/<host>/stations.json
        // ({"stations":[{"latitude","longitude","timezone","currently":{},"hourly":[] or {"summary","data":[]},
        // "daily":[] or {"summary","data":[]},"alerts":[{"title","description","time","expires"}],"radar":[]}]}),
        // temperatures stored in °F and given in °C for units=si. The alerts are in the forecast's
        // "alerts" and again as an alerts feed ({"feed":{"entry":[{"title","summary","updated"}]}}).
        s.route("api.forecast-provider.example/forecast/", MapsRoutes::forecast);
        s.route("api.forecast-host.example/forecast/", MapsRoutes::forecast);
        // Radar composite: GET /cgi-bin/radar/WUNIDS_composite?maxlat&maxlon&minlat&minlon&width&height
        // [&theext=.gif|.png]: an image of width x height showing the rain cells of
        // <content>/radblast.wunderground.com/cells.json ({"cells":[{"latitude","longitude",
        // "radiusKm","dbz"}]}) that fall within the bounds, on a transparent ground.
        s.route("radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite", MapsRoutes::radar);
    }

    static Response radar(ContentServer s, Request r) throws Exception {
        double maxLat, maxLon, minLat, minLon;
        int width, height;
        try {
            maxLat = Double.parseDouble(r.param("maxlat"));
            maxLon = Double.parseDouble(r.param("maxlon"));
            minLat = Double.parseDouble(r.param("minlat"));
            minLon = Double.parseDouble(r.param("minlon"));
            width = Integer.parseInt(r.param("width"));
            height = Integer.parseInt(r.param("height"));
        } catch (NumberFormatException | NullPointerException e) {
            return Response.text(400, "bad bounds");
        }
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096 || maxLat <= minLat) {
            return Response.text(400, "bad size");
        }
        String cells = s.read(r.host, "cells.json");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        double lonSpan = maxLon >= minLon ? maxLon - minLon : maxLon + 360 - minLon;
        JSONArray all = cells == null ? new JSONArray() : new JSONObject(cells).getJSONArray("cells");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            double lat = c.getDouble("latitude");
            double lon = c.getDouble("longitude");
            double dLon = lon >= minLon ? lon - minLon : lon + 360 - minLon;
            double x = dLon / lonSpan * width;
            double y = (maxLat - lat) / (maxLat - minLat) * height;
            double rx = c.getDouble("radiusKm") / (111.32 * Math.cos(Math.toRadians(lat))) / lonSpan * width;
            double ry = c.getDouble("radiusKm") / 110.57 / (maxLat - minLat) * height;
            if (x + rx < 0 || x - rx > width || y + ry < 0 || y - ry > height) continue;
            int dbz = c.optInt("dbz", 30);
            g.setColor(dbz >= 50 ? new java.awt.Color(220, 0, 0, 180) : dbz >= 35 ? new java.awt.Color(250, 200, 0, 160)
                    : new java.awt.Color(0, 170, 0, 140));
            g.fill(new java.awt.geom.Ellipse2D.Double(x - rx, y - ry, 2 * rx, 2 * ry));
        }
        g.dispose();
        boolean gif = !".png".equals(r.param("theext")) && !"1".equals(r.param("png"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, gif ? "gif" : "png", out);
        return new Response(200, gif ? "image/gif" : "image/png", out.toByteArray());
    }

    static Response forecast(ContentServer s, Request r) throws Exception {
        String[] parts = r.path.substring("/forecast/".length()).split("/");
        String stations = s.read(r.host, "stations.json");
        if (parts.length != 2 || stations == null) return Response.text(404, "no forecast");
        double lat, lon;
        try {
            lat = Double.parseDouble(parts[0]);
            lon = Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            return Response.text(400, "bad coordinates");
        }
        JSONArray all = new JSONObject(stations).getJSONArray("stations");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < all.length(); i++) {
            JSONObject st = all.getJSONObject(i);
            double d = distanceKm(lat, lon, st.getDouble("latitude"), st.getDouble("longitude"));
            if (d < best) {
                best = d;
                nearest = st;
            }
        }
        if (nearest == null) return Response.text(404, "no station");
        boolean si = "si".equals(r.param("units"));

        JSONObject data = new JSONObject();
        data.put("timezone", nearest.optString("timezone", "UTC"));
        data.put("latitude", lat);
        data.put("longitude", lon);
        data.put("flags", new JSONObject().put("units", si ? "si" : "us"));
        data.put("currently", inUnits(nearest.getJSONObject("currently"), si));
        data.put("hourly", block(nearest, "hourly", si));
        data.put("daily", block(nearest, "daily", si));
        JSONArray alerts = nearest.optJSONArray("alerts") == null ? new JSONArray() : nearest.getJSONArray("alerts");
        data.put("alerts", alerts);
        JSONArray entries = new JSONArray();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject a = alerts.getJSONObject(i);
            entries.put(new JSONObject().put("title", a.optString("title")).put("summary", a.optString("description"))
                    .put("updated", a.has("time") ? java.time.Instant.ofEpochSecond(a.getLong("time")).toString() : ""));
        }
        JSONObject out = new JSONObject().put("data", data);
        out.put("alerts", new JSONObject().put("feed", new JSONObject().put("entry", entries)));
        out.put("radar", new JSONObject().put("data", nearest.optJSONArray("radar") == null ? new JSONArray() : nearest.getJSONArray("radar")));
        return Response.json(out.toString());
    }

    private static final String[] TEMPERATURES = {"temperature", "apparentTemperature", "dewPoint", "temperatureHigh",
            "temperatureLow", "temperatureMax", "temperatureMin", "apparentTemperatureHigh", "apparentTemperatureLow"};

    /** The station's hourly or daily block: {"summary"?, "data":[...]} in the units asked for. */
    private static JSONObject block(JSONObject station, String key, boolean si) throws JSONException {
        JSONObject given = station.optJSONObject(key);
        JSONObject out = new JSONObject();
        if (given != null && given.has("summary")) out.put("summary", given.getString("summary"));
        return out.put("data", inUnits(given != null ? given.optJSONArray("data") : station.optJSONArray(key), si));
    }

    private static JSONArray inUnits(JSONArray items, boolean si) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) out.put(inUnits(items.getJSONObject(i), si));
        return out;
    }

    private static JSONObject inUnits(JSONObject item, boolean si) throws JSONException {
        JSONObject out = new JSONObject(item.toString());
        if (!si) return out;
        for (String key : TEMPERATURES) {
            if (out.has(key)) out.put(key, Math.round((out.getDouble(key) - 32) * 5 / 9 * 10) / 10.0);
        }
        return out;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
