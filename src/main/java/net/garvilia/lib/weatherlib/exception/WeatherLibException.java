/*
 * Two constructors: a message for an error found in the answer, or, as cause, the exception thrown
 * while reading it.
 */
package net.garvilia.lib.weatherlib.exception;

/**
 * An answer that holds no weather: the provider's error answer, or one that can't be read.
 */
public class WeatherLibException extends Exception {
    public WeatherLibException(String message) {
        super(message);
    }

    public WeatherLibException(Throwable cause) {
        super(cause);
    }
}
