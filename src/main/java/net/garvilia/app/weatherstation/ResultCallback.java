/*
 * Receives a request's outcome: the response text, or a failure without details.
 */
package net.garvilia.app.weatherstation;

public interface ResultCallback {
    void onSuccess(String response);

    void onFailure();
}
