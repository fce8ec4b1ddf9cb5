/*
 * Carries either ClientBuilder's message about a missing setting or, as cause, the exception that
 * stopped the client from being created.
 */
package net.garvilia.lib.weatherlib.exception;

/**
 * WeatherClient.ClientBuilder could not create the client it was asked for.
 */
public class WeatherProviderInstantiationException extends Exception {
    public WeatherProviderInstantiationException(String message) {
        super(message);
    }

    public WeatherProviderInstantiationException(Throwable cause) {
        super(cause);
    }
}
