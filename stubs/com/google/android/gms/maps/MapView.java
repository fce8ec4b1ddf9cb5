// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that holds a GoogleMap. Its owner forwards the lifecycle calls; getMapAsync hands the
 * map over later, on the main thread.
 */
public class MapView extends FrameLayout
{
	private GoogleMap map = null;

	public MapView(Context context)
	{
		super(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (map == null)
			map = new GoogleMap(this);
	}

	public void getMapAsync(final OnMapReadyCallback callback)
	{
		onCreate(null);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (map != null)
					callback.onMapReady(map);
			}
		});
	}

	/**
	 * Does nothing here; in the Maps SDK, onResume and onPause start and stop the map's drawing.
	 */
	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
		if (map != null)
			map.clear();
		map = null;
	}

	public void onLowMemory()
	{
	}
}
