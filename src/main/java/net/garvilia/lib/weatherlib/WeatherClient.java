/*
 * Builds each request's URL from the provider and sends it through the subclass's sendRequest. The
 * response handler lets the provider turn the body into model objects and passes them to the typed
 * listener, or, when reading fails, to onWeatherError. ClientBuilder must run first: it creates
 * the subclass by reflection and sets the provider field that every request method depends on.
 * Each handler makes exactly one listener call per body.
 */
package net.garvilia.lib.weatherlib;

import android.content.Context;

import java.util.List;

import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.exception.WeatherProviderInstantiationException;
import net.garvilia.lib.weatherlib.model.City;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;
import net.garvilia.lib.weatherlib.provider.openweathermap.OpenweathermapProviderType;
import net.garvilia.lib.weatherlib.request.WeatherRequest;

/**
 * Asks the provider's weather service and hands the answers, read by the provider, to the
 * listeners. A subclass sends the requests over HTTP; ClientBuilder creates it with the Context
 * given to attach.
 */
public abstract class WeatherClient {
    protected Context context = null;
    /**
     * Set only by ClientBuilder.build, after the constructor has run. It is read both to build the
     * URL and, later, to parse the body.
     */
    protected OpenweathermapProviderType provider = null;
    /**
     * Protected here, but ClientBuilder finds a subclass's constructor with getConstructor, which
     * sees only public ones, so each subclass needs a public constructor taking a Context.
     */
    protected WeatherClient(Context context) {
        this.context = context;
    }

    /**
     * Body of one answer, for the provider to read.
     */
    public interface ResponseHandler {
        void onResponse(String data);
    }

    /**
     * Sends a GET request for url. The answer's body goes to handler, also with an HTTP error
     * status, so that the provider reads the error answer; a request that gets no answer goes to
     * listener.onConnectionError.
     */
    protected abstract void sendRequest(String url, ResponseHandler handler, WeatherClientListener listener);

    /**
     * The city in the request picks the URL. The listener is passed both to the handler, for
     * results and parse errors, and to sendRequest, for failures to connect.
     */
    public void getCurrentCondition(WeatherRequest request, final WeatherEventListener listener) {
        sendRequest(provider.getCurrentConditionUrl(request.getCity()), new ResponseHandler() {
            @Override
            public void onResponse(String data) {
                CurrentWeather weather;
                try {
                    weather = provider.getCurrentCondition(data);
                }
                catch(WeatherLibException wle) {
                    listener.onWeatherError(wle);
                    // Returning here keeps onWeatherRetrieved from running after onWeatherError,
                    // so a body gives one call or the other.
                    return;
                }
                listener.onWeatherRetrieved(weather);
            }
        }, listener);
    }

    /**
     * Same flow as getCurrentCondition, with the daily forecast URL and parser.
     */
    public void getForecastWeather(WeatherRequest request, final ForecastWeatherEventListener listener) {
        sendRequest(provider.getForecastWeatherUrl(request.getCity()), new ResponseHandler() {
            @Override
            public void onResponse(String data) {
                WeatherForecast forecast;
                try {
                    forecast = provider.getForecastWeather(data);
                }
                catch(WeatherLibException wle) {
                    listener.onWeatherError(wle);
                    return;
                }
                listener.onWeatherRetrieved(forecast);
            }
        }, listener);
    }

    /**
     * Same flow, with the hourly forecast URL and parser.
     */
    public void getHourForecastWeather(WeatherRequest request, final HourForecastWeatherEventListener listener) {
        sendRequest(provider.getHourForecastWeatherUrl(request.getCity()), new ResponseHandler() {
            @Override
            public void onResponse(String data) {
                WeatherHourForecast forecast;
                try {
                    forecast = provider.getHourForecastWeather(data);
                }
                catch(WeatherLibException wle) {
                    listener.onWeatherError(wle);
                    return;
                }
                listener.onWeatherRetrieved(forecast);
            }
        }, listener);
    }

    /**
     * Lists the cities whose name is like pattern.
     */
    public void searchCity(String pattern, final CityEventListener listener) {
        // pattern goes to the provider's search URL as given. An empty result list still goes to
        // onCityListRetrieved, since only a WeatherLibException reaches onWeatherError.
        sendRequest(provider.getCitySearchUrl(pattern), new ResponseHandler() {
            @Override
            public void onResponse(String data) {
                List<City> cityList;
                try {
                    cityList = provider.getCityResultList(data);
                }
                catch(WeatherLibException wle) {
                    listener.onWeatherError(wle);
                    return;
                }
                listener.onCityListRetrieved(cityList);
            }
        }, listener);
    }

    /**
     * Base of the four listener types, so sendRequest can report a connection failure without
     * knowing which request it belongs to.
     */
    public static interface WeatherClientListener {
        void onWeatherError(WeatherLibException wle);

        void onConnectionError(Throwable t);
    }

    public static interface WeatherEventListener extends WeatherClientListener {
        void onWeatherRetrieved(CurrentWeather weather);
    }

    public static interface ForecastWeatherEventListener extends WeatherClientListener {
        void onWeatherRetrieved(WeatherForecast forecast);
    }

    public static interface HourForecastWeatherEventListener extends WeatherClientListener {
        void onWeatherRetrieved(WeatherHourForecast forecast);
    }

    public static interface CityEventListener extends WeatherClientListener {
        void onCityListRetrieved(List<City> cityList);
    }

    /**
     * Each setter stores its value and returns the builder, so the calls chain in any order;
     * config is the only optional one.
     */
    public static class ClientBuilder {
        private Context context = null;
        private OpenweathermapProviderType provider = null;
        private Class<? extends WeatherClient> clientClass = null;
        private WeatherConfig config = null;

        public ClientBuilder attach(Context context) {
            this.context = context;
            return this;
        }

        public ClientBuilder provider(OpenweathermapProviderType provider) {
            this.provider = provider;
            return this;
        }

        public ClientBuilder httpClient(Class<? extends WeatherClient> clientClass) {
            this.clientClass = clientClass;
            return this;
        }

        public ClientBuilder config(WeatherConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Creates the client class through its constructor that takes a Context.
         */
        public WeatherClient build() throws WeatherProviderInstantiationException {
            if(context == null || provider == null || clientClass == null)
                throw new WeatherProviderInstantiationException("attach, provider and httpClient are needed");

            WeatherClient client;
            try {
                // Any failure here, whether there is no public Context constructor or the
                // constructor itself throws, is wrapped in WeatherProviderInstantiationException.
                client = clientClass.getConstructor(Context.class).newInstance(context);
            }
            catch(Exception ex) {
                throw new WeatherProviderInstantiationException(ex);
            }
            // Done after the client exists, so a failed creation leaves the provider's config as
            // it was. The client gets this same provider object, and without config a new
            // WeatherConfig with its defaults is used.
            provider.setConfig(config != null ? config : new WeatherConfig());
            client.provider = provider;
            return client;
        }
    }
}
