// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer
{
	private MapsInitializer()
	{
	}

	/**
	 * Nothing to load for the stand-in: always answers success (0).
	 */
	public static int initialize(Context context)
	{
		return 0;
	}
}
