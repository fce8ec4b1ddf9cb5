// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng position = null;
	private String title = null;
	private String snippet = null;
	private BitmapDescriptor icon = null;

	/**
	 * A null position is kept here; the library throws IllegalArgumentException for it.
	 */
	public MarkerOptions position(LatLng latlng)
	{
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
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

	public BitmapDescriptor getIcon()
	{
		return icon;
	}
}
