// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A tile layer on a map. The stand-in asks the layer's TileProvider, on a background thread as
 * the map does, for the one tile under the camera's target, and keeps the tile it gets.
 */
public final class TileOverlay
{
	/**
	 * What an overlay asks of the map that holds it.
	 */
	public interface Host
	{
		CameraPosition getCameraPosition();

		void removeTileOverlay(TileOverlay overlay);
	}

	// One loader thread for all overlays; daemon, so it never keeps the process alive.
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "tile-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Host host;
	private final TileProvider tileProvider;
	private final float zIndex;
	private boolean removed = false;
	// Counts the requests, so that only the newest request's answer is kept.
	private int generation = 0;
	private int[] tileCoords = null;
	private Tile tile = null;

	public TileOverlay(Host host, TileOverlayOptions options)
	{
		this.host = host;
		tileProvider = options.getTileProvider();
		zIndex = options.getZIndex();
	}

	public float getZIndex()
	{
		return zIndex;
	}

	/**
	 * Refetches at once only the tile under the camera; the library drops all cached tiles and
	 * refetches those in view.
	 */
	public void clearTileCache()
	{
		loadTile();
	}

	public void remove()
	{
		synchronized (this)
		{
			removed = true;
			generation++;
			tile = null;
		}
		host.removeTileOverlay(this);
	}

	/**
	 * Stand-in only: drops the kept tile and asks the provider again for the tile under the
	 * camera's target, x and y at the camera's whole zoom level (Web Mercator).
	 */
	public void loadTile()
	{
		CameraPosition camera = host.getCameraPosition();
		final int zoom = (int) camera.zoom;
		int n = 1 << zoom;
		double lat = Math.toRadians(camera.target.latitude);
		double fx = (camera.target.longitude + 180.0) / 360.0 * n;
		double fy = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * n;
		final int x = Math.max(0, Math.min(n - 1, (int) Math.floor(fx)));
		final int y = Math.max(0, Math.min(n - 1, (int) Math.floor(fy)));

		final int request;
		synchronized (this)
		{
			if (removed || tileProvider == null)
				return;
			request = ++generation;
			tile = null;
			tileCoords = new int[] { x, y, zoom };
		}

		LOADER.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Tile answer = tileProvider.getTile(x, y, zoom);
				synchronized (TileOverlay.this)
				{
					if (request == generation)
						tile = answer;
				}
			}
		});
	}

	// Stand-in only: the tile the provider gave for the last request, null until it answers.
	public synchronized Tile getTile()
	{
		return tile;
	}

	// Stand-in only: x, y and zoom of the last tile asked for.
	public synchronized int[] getTileCoords()
	{
		return tileCoords;
	}
}
