/*
 * Stores weather data per city as text files in the app's private storage and sends HTTP GET
 * requests for time-zone lookups. Each city gets files named after it with a suffix: _c for
 * current conditions, _h hourly, _d daily, _ts timestamps and _tz time zone. cities.txt holds the
 * city list. Reads return null when a file cannot be opened or read, and writes return false.
 * Network results arrive later through a ResultCallback, by way of the Volley queue created in the
 * constructor.
 */
package net.garvilia.app.weatherstation;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class WeatherRepository {
    Context context = null;

    /**
     * One queue per repository instance; every fetch goes through it.
     */
    private RequestQueue requestQueue;

    public WeatherRepository(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Queues a GET that delivers the body as text. Volley runs the listeners on the main thread by
     * default. An exception thrown by onSuccess is caught and dropped, so onFailure is not called
     * for it. onFailure runs only for Volley errors, such as no connection, a timeout or an error
     * status.
     */
    private void requestString(String url, final ResultCallback callback) {
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {

                try {
                    callback.onSuccess(response);
                }
                catch (Exception ex){}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });

        // Adding to the queue starts the request, and the method returns before any callback runs.
        requestQueue.add(stringRequest);
    }


    /**
     * Coordinates go into the path in Float.toString form, so 48.85 and 2.35 give .../48.85/2.35.
     */
    public void fetchTimezoneEarthTools(float latitude, float longitude, final ResultCallback callback) {
        String url = "http://www.earthtools.org/timezone-1.1/"+(Float.toString(latitude))+"/"+(Float.toString(longitude));
        requestString(url,callback);
    }

    /**
     * The timestamp, in whole seconds, lets the service pick the offset in force at that instant,
     * DST included. The host can be redirected through the weatherstation.server system property.
     */
    public void fetchTimezoneGoogle(float latitude, float longitude, final ResultCallback callback) {
        Long timestamp = System.currentTimeMillis()/1000;
        String url = System.getProperty("weatherstation.server", "https://maps.googleapis.com")+"/maps/api/timezone/json?location="+(Float.toString(latitude))+","+(Float.toString(longitude))+"&timestamp="+Long.toString(timestamp);
        requestString(url,callback);
    }

    /**
     * Builds the same request as fetchTimezoneGoogle, with a key parameter appended.
     */
    public void fetchTimezoneGoogleWithKey(float latitude, float longitude, final ResultCallback callback) {
        Long timestamp = System.currentTimeMillis()/1000;
        String url = System.getProperty("weatherstation.server", "https://maps.googleapis.com")+"/maps/api/timezone/json?location="+(Float.toString(latitude))+","+(Float.toString(longitude))+"&timestamp="+Long.toString(timestamp)+"&key=YOUR_API_KEY";
        requestString(url,callback);
    }

    /**
     * File names are built from the city string as given, so "Paris" gives Paris_tz.txt. Every
     * read and write for a city must use the same spelling.
     */
    public String readTimezoneFile(String city) {
        return readFile(city + "_tz.txt");
    }

    public boolean writeTimezoneFile(String city, String timezone) {
        return writeFile(city + "_tz.txt", timezone);
    }

    public String readTimestampFile(String city) {
        return readFile(city + "_ts.txt");
    }

    public boolean writeTimestampFile(String city, String timestamp) {
        return writeFile(city + "_ts.txt", timestamp);
    }

    /**
     * cities.txt holds city names separated by "^", as the widget provider's loadCityList splits
     * it.
     */
    public String readCitiesFile() {
        return readFile("cities.txt");
    }

    public boolean writeCitiesFile(String citiesString) {
        return writeFile("cities.txt", citiesString);
    }

    public boolean writeCurrentFile(String city, String contents) {
        return writeFile(city + "_c.txt", contents);
    }

    public boolean writeHourlyFile(String city, String contents) {
        return writeFile(city + "_h.txt", contents);
    }

    public boolean writeDailyFile(String city, String contents) {
        return writeFile(city + "_d.txt", contents);
    }

    public String readCurrentFile(String city) {
        return readFile(city + "_c.txt");
    }

    public String readHourlyFile(String city) {
        return readFile(city + "_h.txt");
    }

    public String readDailyFile(String city) {
        return readFile(city + "_d.txt");
    }

    /**
     * The private mode replaces the whole file. Returns false on any failure.
     */
    private boolean writeFile(String name, String contents) {
        OutputStreamWriter out = null;
        try {
            // Written in the platform default charset, which readFile also uses, so text reads
            // back as written.
            out = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.write(contents);
            out.close();
            return true;
        } catch (Exception e) {
            // Closing on failure releases the file handle. An error while closing is ignored,
            // because false is already the answer.
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            return false;
        }
    }

    /**
     * Returns the file's lines joined with no separator, so line breaks are lost: "a\nb" reads
     * back as "ab". A missing file makes openFileInput throw, which yields null; an empty file
     * yields "".
     */
    private String readFile(String name) {
        String contents = "";
        InputStream instream = null;
        try {
            // open the file for reading
            instream = context.openFileInput(name);

            // if file the available for reading
            if (instream != null) {

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                StringBuilder sb = new StringBuilder();
                String line;

                // read every line of the file into the line-variable, on line at the time
                while ((line = buffreader.readLine()) != null) {
                    sb.append(line);
                }

                // close the file again
                instream.close();

                return sb.toString();
            }
        } catch (Exception e) {
            try { if (instream != null) instream.close(); } catch (Exception ignored) { }
            return null;
        }
        return contents;
    }
}
