// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings
{
	UiSettings()
	{
	}

	/**
	 * Ignored here, whereas Google Maps shows or hides the button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled)
	{
	}
}
