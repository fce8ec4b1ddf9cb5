// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * An image for a marker: the drawable resource it was made from.
 */
public final class BitmapDescriptor
{
	private final int resourceId;

	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}

	// Stand-in only: which drawable the marker shows.
	public int getResourceId()
	{
		return resourceId;
	}
}
