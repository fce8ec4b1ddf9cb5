// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions
{
	private TileProvider tileProvider = null;
	private float zIndex = 0;

	public TileOverlayOptions tileProvider(TileProvider tileProvider)
	{
		this.tileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	public TileProvider getTileProvider()
	{
		return tileProvider;
	}

	public float getZIndex()
	{
		return zIndex;
	}
}
