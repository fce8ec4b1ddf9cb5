// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: the position the camera ends at.
 */
public final class CameraUpdate
{
	final CameraPosition position;

	CameraUpdate(CameraPosition position)
	{
		this.position = position;
	}
}
