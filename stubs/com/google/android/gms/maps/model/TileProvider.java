// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Gives the image of tile x, y at a zoom level; the map calls it off the main thread.
 */
public interface TileProvider
{
	Tile getTile(int x, int y, int zoom);
}
