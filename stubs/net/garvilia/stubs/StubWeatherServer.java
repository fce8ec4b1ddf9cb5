// Stand-in for the OpenWeatherMap API, its map-tile server and the Google time-zone API, written for this
// project's runs and tests. A small HTTP server on 127.0.0.1 that computes each answer from the request and
// the cities in cities.json (base values varied by the hour and the day); nothing is a fixed answer.
package net.garvilia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Answers, from the data file:
 * GET /data/2.5/weather?q=NAME[,CC] (current), /data/2.5/forecast/daily?q=..&cnt=N (N days from today),
 * /data/2.5/forecast?q=..[&cnt=N] (3-hourly), /data/2.5/find?q=PART&type=like (name part, any case),
 * in metric units, condition texts in the language of &lang=LL; an unknown city gets HTTP 404 {"cod":"404","message":"city not found"}.
 * GET /maps/api/timezone/json?location=LAT,LNG&timestamp=T: the zone of the data city nearest the location.
 * GET /map/{layer}/{z}/{x}/{y}.png: a 256x256 PNG filled with the layer's colour.
 * Every request is counted and its path and query kept, in order.
 */
public class StubWeatherServer
{
    private HttpServer server = null;
    private List<Map<String, Object>> cities = null;
    private Map<Integer, Map<String, Object>> conditions = null;
    private Map<String, Object> layers = null;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Binds 127.0.0.1 on the given port (0 = a free one) and starts serving.
     */
    public static StubWeatherServer start(int port)
    {
        try
        {
            StubWeatherServer stub = new StubWeatherServer();
            stub.loadData();
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            stub.server.createContext("/", new HttpHandler()
            {
                @Override
                public void handle(HttpExchange exchange) throws IOException
                {
                    stub.serve(exchange);
                }
            });
            stub.server.start();
            return stub;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getRequestCount()
    {
        return requests.size();
    }

    /**
     * Path and query of every request so far, oldest first.
     */
    public List<String> getRequests()
    {
        synchronized (requests)
        {
            return new ArrayList<String>(requests);
        }
    }

    public static void main(String[] args)
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubWeatherServer stub = start(port);
        System.out.println(stub.getBaseUrl());
    }

    @SuppressWarnings("unchecked")
    private void loadData() throws IOException
    {
        InputStream in = StubWeatherServer.class.getResourceAsStream("cities.json");
        if (in == null)
        {
            throw new IOException("cities.json is not on the class path");
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0)
        {
            buf.write(chunk, 0, n);
        }
        in.close();

        Map<String, Object> data = (Map<String, Object>) new JsonReader(buf.toString("UTF-8")).read();
        cities = new ArrayList<Map<String, Object>>();
        for (Object city : (List<Object>) data.get("cities"))
        {
            cities.add((Map<String, Object>) city);
        }
        conditions = new HashMap<Integer, Map<String, Object>>();
        for (Object condition : (List<Object>) data.get("conditions"))
        {
            Map<String, Object> c = (Map<String, Object>) condition;
            conditions.put(num(c, "id").intValue(), c);
        }
        layers = (Map<String, Object>) data.get("layers");
    }

    /** One answer: HTTP status, content type and body. */
    private static class Answer
    {
        int status;
        String type;
        byte[] body;

        Answer(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object value)
        {
            StringBuilder sb = new StringBuilder();
            writeJson(sb, value);
            return new Answer(status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        Map<String, String> query = parseQuery(rawQuery);

        Answer answer;
        try
        {
            answer = route(path, query);
        }
        catch (RuntimeException e)
        {
            answer = Answer.json(HttpURLConnection.HTTP_INTERNAL_ERROR, error("500", "Internal error: " + e));
        }

        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Answer route(String path, Map<String, String> query)
    {
        long now = System.currentTimeMillis() / 1000L;

        if (path.startsWith("/map/"))
        {
            return tile(path);
        }
        if (path.equals("/maps/api/timezone/json"))
        {
            return timeZone(query);
        }
        if (path.equals("/data/2.5/find"))
        {
            return find(query, now);
        }
        if (!path.equals("/data/2.5/weather") && !path.equals("/data/2.5/forecast/daily") && !path.equals("/data/2.5/forecast"))
        {
            return Answer.json(HttpURLConnection.HTTP_NOT_FOUND, error("404", "Internal error"));
        }

        // Only q finds a city here. The appid and units parameters are never read, so there is no
        // 401 and values are always metric, where the service defaults to Kelvin. A query by lat
        // and lon, id or zip alone gets a 400 here, though the service answers it.
        String q = query.get("q");
        if (q == null || q.trim().isEmpty())
        {
            return Answer.json(HttpURLConnection.HTTP_BAD_REQUEST, error("400", "Nothing to geocode"));
        }
        Map<String, Object> city = findCity(q);
        if (city == null)
        {
            return Answer.json(HttpURLConnection.HTTP_NOT_FOUND, error("404", "city not found"));
        }

        if (path.equals("/data/2.5/weather"))
        {
            return Answer.json(HttpURLConnection.HTTP_OK, current(city, now, query.get("lang")));
        }
        if (path.equals("/data/2.5/forecast/daily"))
        {
            return Answer.json(HttpURLConnection.HTTP_OK, daily(city, now, count(query, 7, 16), query.get("lang")));
        }
        return Answer.json(HttpURLConnection.HTTP_OK, hourly(city, now, count(query, 40, 40), query.get("lang")));
    }

    private static int count(Map<String, String> query, int byDefault, int most)
    {
        try
        {
            int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt").trim()) : byDefault;
            return Math.max(1, Math.min(most, cnt));
        }
        catch (NumberFormatException e)
        {
            return byDefault;
        }
    }

    /**
     * "NAME" or "NAME,CC" (a state between them is passed over); the name matches whole, any case.
     * Without a country the first data city of that name answers.
     */
    private Map<String, Object> findCity(String q)
    {
        String[] parts = q.split(",");
        String name = parts[0].trim();
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : null;
        for (Map<String, Object> city : cities)
        {
            if (((String) city.get("name")).equalsIgnoreCase(name)
                    && (country == null || country.isEmpty() || ((String) city.get("country")).equalsIgnoreCase(country)))
            {
                return city;
            }
        }
        return null;
    }

    // ---- weather, computed from the city's base values at a given time

    private static double round(double value)
    {
        return Math.round(value * 100.0) / 100.0;
    }

    private static Number num(Map<String, Object> map, String key)
    {
        return (Number) map.get(key);
    }

    private static TimeZone zone(Map<String, Object> city)
    {
        return TimeZone.getTimeZone((String) city.get("zone"));
    }

    /** Seconds east of UTC of the city's zone at time t. */
    private static int offset(Map<String, Object> city, long t)
    {
        return zone(city).getOffset(t * 1000L) / 1000;
    }

    /** The city's local calendar day (days since 1970-01-01) at time t. */
    private static long localDay(Map<String, Object> city, long t)
    {
        return Math.floorDiv(t + offset(city, t), 86400L);
    }

    /** Epoch seconds of the city's local midnight starting the given local day. */
    private static long localMidnight(Map<String, Object> city, long day)
    {
        long guess = day * 86400L;
        return guess - offset(city, guess - zone(city).getRawOffset() / 1000);
    }

    private static double localHour(Map<String, Object> city, long t)
    {
        return Math.floorMod(t + offset(city, t), 86400L) / 3600.0;
    }

    /** Celsius: the day's swing peaks at 15:00 local, the mean drifts from day to day. */
    private static double celsius(Map<String, Object> city, long t)
    {
        double swing = Math.sin(2 * Math.PI * (localHour(city, t) - 9.0) / 24.0);
        return num(city, "temp").doubleValue() + num(city, "amp").doubleValue() * swing
                + 2.0 * Math.sin(localDay(city, t) * 1.3);
    }

    private static int humidity(Map<String, Object> city, long t)
    {
        double swing = Math.sin(2 * Math.PI * (localHour(city, t) - 9.0) / 24.0);
        return (int) Math.max(0, Math.min(100, Math.round(num(city, "humidity").doubleValue() - 10.0 * swing)));
    }

    private static int pressure(Map<String, Object> city, long t)
    {
        return (int) Math.round(num(city, "pressure").doubleValue() + 3.0 * Math.sin(t / 86400.0 * 0.9));
    }

    private static double wind(Map<String, Object> city, long t)
    {
        return num(city, "wind").doubleValue() * (1.0 + 0.3 * Math.sin(t / 43200.0));
    }

    private static int windDeg(Map<String, Object> city, long t)
    {
        return (int) Math.floorMod(num(city, "deg").intValue() + Math.round(20.0 * Math.sin(t / 86400.0)), 360L);
    }

    /** Millimetres over the 3 hours from t for "rain" or "snow"; 0 where the city has none. */
    private static double fall(Map<String, Object> city, String kind, long t)
    {
        return round(num(city, kind).doubleValue() * (1.0 + 0.5 * Math.sin(t / 10800.0)));
    }

    /** Sunrise and sunset (epoch seconds) of the city's local day, from its latitude and longitude. */
    private static long[] sun(Map<String, Object> city, long day)
    {
        // A simple estimate with no equation of time and no refraction, so times can differ from
        // the service's by several minutes. At polar latitudes cosH is clamped to ±1, which gives
        // a 24-hour day or a zero-length one.
        double lat = Math.toRadians(num(city, "lat").doubleValue());
        int dayOfYear = LocalDate.ofEpochDay(day).getDayOfYear();
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
        double cosH = Math.max(-1.0, Math.min(1.0, -Math.tan(lat) * Math.tan(declination)));
        double halfDay = Math.toDegrees(Math.acos(cosH)) * 240.0;
        double noon = day * 86400L + 43200L - num(city, "lon").doubleValue() * 240.0;
        return new long[] {Math.round(noon - halfDay), Math.round(noon + halfDay)};
    }

    private static boolean isDay(Map<String, Object> city, long t)
    {
        long[] sun = sun(city, localDay(city, t));
        return t >= sun[0] && t < sun[1];
    }

    /** The condition's description is in the asked language, English when it is missing or unknown. */
    @SuppressWarnings("unchecked")
    private List<Object> weatherArray(Map<String, Object> city, long t, String lang)
    {
        // The condition is the city's one fixed id from the data file. It is the same at every
        // time and in every forecast slot, where the service's conditions change.
        Map<String, Object> c = conditions.get(num(city, "weather").intValue());
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("id", num(c, "id").intValue());
        w.put("main", c.get("main"));
        Map<String, Object> descriptions = (Map<String, Object>) c.get("description");
        w.put("description", descriptions.containsKey(lang) ? descriptions.get(lang) : descriptions.get("en"));
        w.put("icon", c.get("icon") + (isDay(city, t) ? "d" : "n"));
        List<Object> list = new ArrayList<Object>();
        list.add(w);
        return list;
    }

    private static Map<String, Object> coord(Map<String, Object> city)
    {
        Map<String, Object> coord = new LinkedHashMap<String, Object>();
        coord.put("lon", num(city, "lon").doubleValue());
        coord.put("lat", num(city, "lat").doubleValue());
        return coord;
    }

    private static Map<String, Object> obj(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String cod, String message)
    {
        return obj("cod", cod, "message", message);
    }

    private static Map<String, Object> mainPart(Map<String, Object> city, long t)
    {
        double c = celsius(city, t);
        // There is no feels_like here, which the service's current and 3-hourly main objects
        // carry; temp_min and temp_max are always temp minus and plus one degree.
        return obj("temp", round(c), "pressure", pressure(city, t), "humidity", humidity(city, t),
                "temp_min", round(c - 1.0), "temp_max", round(c + 1.0));
    }

    /** The current-weather object, also the item of a search's list. */
    private Map<String, Object> current(Map<String, Object> city, long t, String lang)
    {
        long[] sun = sun(city, localDay(city, t));
        // visibility is always 10000 and clouds.all never changes; both vary in the service's
        // answers.
        Map<String, Object> w = obj("coord", coord(city), "weather", weatherArray(city, t, lang), "base", "stations",
                "main", mainPart(city, t), "visibility", 10000,
                "wind", obj("speed", round(wind(city, t)), "deg", windDeg(city, t)),
                "clouds", obj("all", num(city, "clouds").intValue()));
        for (String kind : new String[] {"rain", "snow"})
        {
            double fall = fall(city, kind, t);
            if (fall > 0)
            {
                w.put(kind, obj("1h", round(fall / 3.0), "3h", fall));
            }
        }
        // dt is the request time itself, where the service gives the time its data was computed,
        // somewhat earlier.
        w.put("dt", t);
        w.put("sys", obj("country", city.get("country"), "sunrise", sun[0], "sunset", sun[1]));
        w.put("timezone", offset(city, t));
        w.put("id", num(city, "id").intValue());
        w.put("name", city.get("name"));
        w.put("cod", 200);
        return w;
    }

    private static Map<String, Object> cityPart(Map<String, Object> city, long t)
    {
        long[] sun = sun(city, localDay(city, t));
        // population is always 0, where the service gives the city's population.
        return obj("id", num(city, "id").intValue(), "name", city.get("name"), "coord", coord(city),
                "country", city.get("country"), "population", 0, "timezone", offset(city, t),
                "sunrise", sun[0], "sunset", sun[1]);
    }

    /** cnt days from the city's today; each dated at its local noon. */
    private Map<String, Object> daily(Map<String, Object> city, long now, int cnt, String lang)
    {
        List<Object> list = new ArrayList<Object>();
        long today = localDay(city, now);
        for (int d = 0; d < cnt; d++)
        {
            long midnight = localMidnight(city, today + d);
            long noon = midnight + 12 * 3600L;
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++)
            {
                double c = celsius(city, midnight + h * 3600L);
                min = Math.min(min, c);
                max = Math.max(max, c);
            }
            Map<String, Object> day = obj("dt", noon,
                    "temp", obj("day", round(celsius(city, noon)), "min", round(min), "max", round(max),
                            "night", round(celsius(city, midnight + 3 * 3600L)),
                            "eve", round(celsius(city, midnight + 18 * 3600L)),
                            "morn", round(celsius(city, midnight + 6 * 3600L))),
                    "pressure", pressure(city, noon), "humidity", humidity(city, noon),
                    "weather", weatherArray(city, noon, lang), "speed", round(wind(city, noon)),
                    "deg", windDeg(city, noon), "clouds", num(city, "clouds").intValue());
            for (String kind : new String[] {"rain", "snow"})
            {
                double sum = 0;
                for (int h = 0; h < 24; h += 3)
                {
                    sum += fall(city, kind, midnight + h * 3600L);
                }
                if (sum > 0)
                {
                    day.put(kind, round(sum));
                }
            }
            list.add(day);
        }
        return obj("city", cityPart(city, now), "cod", "200", "message", 0, "cnt", cnt, "list", list);
    }

    /** cnt slots of 3 hours, from the next UTC 3-hour mark. */
    private Map<String, Object> hourly(Map<String, Object> city, long now, int cnt, String lang)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Object> list = new ArrayList<Object>();
        long first = (now / 10800L + 1) * 10800L;
        for (int i = 0; i < cnt; i++)
        {
            long t = first + i * 10800L;
            Map<String, Object> main = mainPart(city, t);
            main.put("sea_level", main.get("pressure"));
            main.put("grnd_level", main.get("pressure"));
            Map<String, Object> slot = obj("dt", t, "main", main, "weather", weatherArray(city, t, lang),
                    "clouds", obj("all", num(city, "clouds").intValue()),
                    "wind", obj("speed", round(wind(city, t)), "deg", windDeg(city, t)));
            for (String kind : new String[] {"rain", "snow"})
            {
                double fall = fall(city, kind, t);
                if (fall > 0)
                {
                    slot.put(kind, obj("3h", fall));
                }
            }
            slot.put("sys", obj("pod", isDay(city, t) ? "d" : "n"));
            slot.put("dt_txt", format.format(new Date(t * 1000L)));
            list.add(slot);
        }
        return obj("cod", "200", "message", 0, "cnt", cnt, "list", list, "city", cityPart(city, now));
    }

    /** Cities whose name holds the part (any case), narrowed by ",CC" when given. */
    private Answer find(Map<String, String> query, long now)
    {
        String q = query.get("q");
        if (q == null || q.trim().isEmpty())
        {
            return Answer.json(HttpURLConnection.HTTP_BAD_REQUEST, error("400", "Nothing to geocode"));
        }
        String[] parts = q.split(",");
        String part = parts[0].trim().toLowerCase(Locale.ROOT);
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : "";
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> city : cities)
        {
            if (((String) city.get("name")).toLowerCase(Locale.ROOT).contains(part)
                    && (country.isEmpty() || ((String) city.get("country")).equalsIgnoreCase(country)))
            {
                list.add(current(city, now, query.get("lang")));
            }
        }
        // The type parameter is never read, so the answer is always a name-part match marked
        // "like"; the service also matches exactly for type=accurate.
        return Answer.json(HttpURLConnection.HTTP_OK, obj("message", "like", "cod", "200", "count", list.size(), "list", list));
    }

    // ---- time zone

    private Answer timeZone(Map<String, String> query)
    {
        double lat;
        double lng;
        long timestamp;
        try
        {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0].trim());
            lng = Double.parseDouble(location[1].trim());
            timestamp = Long.parseLong(query.get("timestamp").trim());
            if (location.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180)
            {
                throw new IllegalArgumentException();
            }
        }
        catch (RuntimeException e)
        {
            return Answer.json(HttpURLConnection.HTTP_OK, obj("errorMessage", "Invalid request. Invalid 'location' or 'timestamp' parameter.",
                    "status", "INVALID_REQUEST"));
        }

        // The zone is that of the data city nearest the point, however far away. A point at sea or
        // far from every city still gets status OK and a zone, where the service answers from the
        // point's own zone or with ZERO_RESULTS. The key parameter is not read, so no request is
        // ever denied.
        Map<String, Object> nearest = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> city : cities)
        {
            double distance = distance(lat, lng, num(city, "lat").doubleValue(), num(city, "lon").doubleValue());
            if (distance < best)
            {
                best = distance;
                nearest = city;
            }
        }
        TimeZone zone = zone(nearest);
        Date at = new Date(timestamp * 1000L);
        boolean summer = zone.inDaylightTime(at);
        int dst = summer ? zone.getDSTSavings() / 1000 : 0;
        int raw = zone.getOffset(timestamp * 1000L) / 1000 - dst;
        return Answer.json(HttpURLConnection.HTTP_OK, obj("dstOffset", dst, "rawOffset", raw, "status", "OK", "timeZoneId", zone.getID(),
                "timeZoneName", zone.getDisplayName(summer, TimeZone.LONG, Locale.US)));
    }

    /** Central angle between two points (radians): enough to pick the nearest. */
    private static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- tiles

    /** /map/{layer}/{z}/{x}/{y}.png: the layer's colour over the whole tile. */
    private Answer tile(String path)
    {
        String[] parts = path.split("/");
        if (parts.length != 6 || !parts[5].endsWith(".png") || !layers.containsKey(parts[2]))
        {
            return Answer.json(HttpURLConnection.HTTP_NOT_FOUND, error("404", "Layer or tile not found"));
        }
        int z;
        int x;
        int y;
        try
        {
            z = Integer.parseInt(parts[3]);
            x = Integer.parseInt(parts[4]);
            y = Integer.parseInt(parts[5].substring(0, parts[5].length() - 4));
        }
        catch (NumberFormatException e)
        {
            return Answer.json(HttpURLConnection.HTTP_BAD_REQUEST, error("400", "Invalid tile coordinates"));
        }
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z))
        {
            return Answer.json(HttpURLConnection.HTTP_BAD_REQUEST, error("400", "Invalid tile coordinates"));
        }

        // Every tile of a layer is one flat colour whatever z, x and y are, and no appid is asked
        // for; the service draws that layer's weather data.
        Color colour = Color.decode((String) layers.get(parts[2]));
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < 256; py++)
        {
            for (int px = 0; px < 256; px++)
            {
                image.setRGB(px, py, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", png);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return new Answer(HttpURLConnection.HTTP_OK, "image/png", png.toByteArray());
    }

    // ---- query and JSON text

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null)
        {
            return query;
        }
        for (String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try
            {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
            catch (Exception e)
            {
                query.put(key, value);
            }
        }
        return query;
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object value)
    {
        if (value instanceof Map)
        {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
            {
                if (!first)
                {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        }
        else if (value instanceof List)
        {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value)
            {
                if (!first)
                {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        }
        else if (value instanceof String)
        {
            sb.append('"');
            for (char ch : ((String) value).toCharArray())
            {
                if (ch == '"' || ch == '\\')
                {
                    sb.append('\\').append(ch);
                }
                else if (ch < 0x20)
                {
                    sb.append(String.format("\\u%04x", (int) ch));
                }
                else
                {
                    sb.append(ch);
                }
            }
            sb.append('"');
        }
        else
        {
            // numbers, booleans and null
            sb.append(String.valueOf(value));
        }
    }

    /** Reads the data file's JSON: objects, arrays, strings, numbers, true, false, null. */
    private static class JsonReader
    {
        private final String text;
        private int pos = 0;

        JsonReader(String text)
        {
            this.text = text;
        }

        Object read()
        {
            skipSpace();
            char ch = text.charAt(pos);
            if (ch == '{')
            {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == '}')
                {
                    pos++;
                    return map;
                }
                while (true)
                {
                    skipSpace();
                    String key = (String) read();
                    skipSpace();
                    expect(':');
                    map.put(key, read());
                    skipSpace();
                    if (text.charAt(pos++) == '}')
                    {
                        return map;
                    }
                }
            }
            if (ch == '[')
            {
                List<Object> list = new ArrayList<Object>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == ']')
                {
                    pos++;
                    return list;
                }
                while (true)
                {
                    list.add(read());
                    skipSpace();
                    if (text.charAt(pos++) == ']')
                    {
                        return list;
                    }
                }
            }
            if (ch == '"')
            {
                StringBuilder sb = new StringBuilder();
                pos++;
                while ((ch = text.charAt(pos++)) != '"')
                {
                    if (ch == '\\')
                    {
                        ch = text.charAt(pos++);
                        if (ch == 'u')
                        {
                            ch = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                            pos += 4;
                        }
                        else if (ch == 'n')
                        {
                            ch = '\n';
                        }
                        else if (ch == 't')
                        {
                            ch = '\t';
                        }
                    }
                    sb.append(ch);
                }
                return sb.toString();
            }
            for (String word : new String[] {"true", "false", "null"})
            {
                if (text.startsWith(word, pos))
                {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
            {
                pos++;
            }
            return Double.valueOf(text.substring(start, pos));
        }

        private void skipSpace()
        {
            while (Character.isWhitespace(text.charAt(pos)))
            {
                pos++;
            }
        }

        private void expect(char ch)
        {
            if (text.charAt(pos++) != ch)
            {
                throw new IllegalArgumentException("expected '" + ch + "' at " + (pos - 1));
            }
        }
    }
}
