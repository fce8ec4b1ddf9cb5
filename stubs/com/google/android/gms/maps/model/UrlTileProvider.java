// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A TileProvider whose tiles are downloaded from the URL that getTileUrl gives.
 */
public abstract class UrlTileProvider implements TileProvider
{
	private final int width;
	private final int height;

	public UrlTileProvider(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	@Override
	public final Tile getTile(int x, int y, int zoom)
	{
		URL url = getTileUrl(x, y, zoom);
		// Returns null for a null URL, where the library returns TileProvider.NO_TILE, which means
		// no tile rather than a retry.
		if (url == null)
			return null;

		try (InputStream in = url.openStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return new Tile(width, height, out.toByteArray());
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
