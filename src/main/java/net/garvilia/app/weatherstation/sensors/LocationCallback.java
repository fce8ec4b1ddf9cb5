/*
 * Two callbacks: one for a latitude and longitude pair, one for an address string.
 */
package net.garvilia.app.weatherstation.sensors;

/**
 * Receives what the LocationTracker finds.
 */
public interface LocationCallback
{
	void onPosition(double lat, double lon);
	
	void onAddress(String address);
}
