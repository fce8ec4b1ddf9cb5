// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * One map tile: its size in pixels and its image bytes (PNG or JPEG).
 */
public final class Tile
{
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data)
	{
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
