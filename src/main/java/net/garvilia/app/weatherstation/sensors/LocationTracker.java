/*
 * Requests GPS fixes from the LocationManager with itself as the listener, and forwards each fix's
 * latitude and longitude to the callback. setCallback stores the callback and starts the updates;
 * stop ends them and drops the callback. The provider status callbacks are left empty, so only
 * position changes reach the callback.
 */
package net.garvilia.app.weatherstation.sensors;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS position updates from the LocationManager, handed to a LocationCallback. The caller checks
 * the location permission before setCallback.
 */
public class LocationTracker implements LocationListener
{
	// At most one fix every 10 s, and only after 10 m of movement
	protected static final long MIN_TIME_MS = 10000;
	protected static final float MIN_DISTANCE_M = 10;
	
	protected LocationManager locationManager = null;
	protected LocationCallback callback = null;
	
	public LocationTracker(Activity act)
	{
		locationManager = (LocationManager)act.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void setCallback(LocationCallback cb)
	{
		callback = cb;
		// A device without GPS gets no updates
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
		}
	}
	
	public void stop()
	{
		locationManager.removeUpdates(this);
		// Cleared after removeUpdates, and onLocationChanged checks for null, so a fix that is
		// still delivered after stop is dropped instead of reaching the old callback.
		callback = null;
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		if (callback != null)
		{
			callback.onPosition(location.getLatitude(), location.getLongitude());
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	@Override
	public void onProviderEnabled(String provider)
	{
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
