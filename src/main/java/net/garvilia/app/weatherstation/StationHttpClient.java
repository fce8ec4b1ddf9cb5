/*
 * Carries out each request the weather library asks for as a GET on a Volley queue. Any text the
 * server sent back goes to the library's response handler, whatever the status. The listener hears
 * of a connection error only when no body arrived or the body's charset could not be decoded. The
 * queue is made once in the constructor, and every sendRequest call adds to it, so all of this
 * client's requests share its worker threads and ordering.
 */
package net.garvilia.app.weatherstation;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

import net.garvilia.lib.weatherlib.WeatherClient;

/**
 * The weather library's client over a Volley queue, as WeatherRepository sends its requests.
 * ClientBuilder creates it with the Context given to attach.
 */
public class StationHttpClient extends WeatherClient {
    /**
     * One queue per client instance; every request this client sends goes through it.
     */
    private RequestQueue requestQueue;

    public StationHttpClient(Context context) {
        super(context);
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Volley delivers both listeners on the main thread. An error status that came with a body
     * (404 for an unknown city) is still the provider's answer; only a request that got no answer
     * is a connection error.
     */
    @Override
    protected void sendRequest(String url, final ResponseHandler handler, final WeatherClientListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handler.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or an unreachable host reaches here with no networkResponse, so there
                // is nothing for the library to parse.
                if(error.networkResponse == null || error.networkResponse.data == null) {
                    listener.onConnectionError(error);
                    return;
                }

                String body;
                try {
                    // The charset comes from the response's Content-Type header, for example
                    // "text/html; charset=ISO-8859-1". With none given, the bytes are read as
                    // UTF-8.
                    body = new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8"));
                }
                catch(UnsupportedEncodingException ex) {
                    listener.onConnectionError(ex);
                    return;
                }
                handler.onResponse(body);
            }
        });

        // Adding the request is all that is needed to start it; both outcomes come back only
        // through the two listeners above.
        requestQueue.add(stringRequest);
    }
}
