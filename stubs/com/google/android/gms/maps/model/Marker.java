// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map. The map that made it is told when it is removed or its info window
 * is to be shown.
 */
public final class Marker
{
	/**
	 * What a marker asks of the map that holds it.
	 */
	public interface Host
	{
		void removeMarker(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Host host;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(Host host, MarkerOptions options)
	{
		this.host = host;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	// Stand-in only: the image the marker was given.
	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public void showInfoWindow()
	{
		host.showInfoWindow(this);
	}

	public void remove()
	{
		host.removeMarker(this);
	}
}
