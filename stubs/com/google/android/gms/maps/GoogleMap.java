// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map a MapView hands out: keeps its type, camera, markers and tile overlays. An info window
 * is shown as a view inside the MapView; a click on it reaches the info window click listener.
 */
public final class GoogleMap implements Marker.Host, TileOverlay.Host
{
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final ViewGroup mapView;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	private InfoWindowAdapter infoWindowAdapter = null;
	private OnInfoWindowClickListener infoWindowClickListener = null;
	private View infoWindow = null;

	GoogleMap(ViewGroup mapView)
	{
		this.mapView = mapView;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setMapType(int type)
	{
		mapType = type;
	}

	public int getMapType()
	{
		return mapType;
	}

	@Override
	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public void moveCamera(CameraUpdate update)
	{
		camera = update.position;
		// The tiles under the new target are asked for.
		for (TileOverlay overlay : new ArrayList<TileOverlay>(tileOverlays))
			overlay.loadTile();
	}

	// No animation here: the camera is at its end position at once.
	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options)
	{
		TileOverlay overlay = new TileOverlay(this, options);
		tileOverlays.add(overlay);
		overlay.loadTile();
		return overlay;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		infoWindowClickListener = listener;
	}

	public void clear()
	{
		for (Marker marker : new ArrayList<Marker>(markers))
			marker.remove();
		for (TileOverlay overlay : new ArrayList<TileOverlay>(tileOverlays))
			overlay.remove();
	}

	// Stand-in only: the markers on the map.
	public List<Marker> getMarkers()
	{
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	// Stand-in only: the tile overlays on the map.
	public List<TileOverlay> getTileOverlays()
	{
		return Collections.unmodifiableList(new ArrayList<TileOverlay>(tileOverlays));
	}

	// Stand-in only: the info window now shown in the map view, or null.
	public View getInfoWindow()
	{
		return infoWindow;
	}

	@Override
	public void removeMarker(Marker marker)
	{
		if (markers.remove(marker) && infoWindow != null && infoWindow.getTag() == marker)
			hideInfoWindow();
	}

	@Override
	public void removeTileOverlay(TileOverlay overlay)
	{
		tileOverlays.remove(overlay);
	}

	/**
	 * The adapter's window, or else its contents in a plain frame, or else the marker's title
	 * and snippet, is put on top of the map view.
	 */
	@Override
	public void showInfoWindow(final Marker marker)
	{
		hideInfoWindow();
		if (!markers.contains(marker))
			return;

		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null)
		{
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null)
			{
				TextView text = new TextView(mapView.getContext());
				text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
				contents = text;
			}
			if (contents.getParent() != null)
				((ViewGroup) contents.getParent()).removeView(contents);
			FrameLayout frame = new FrameLayout(mapView.getContext());
			frame.addView(contents);
			window = frame;
		}
		else if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);

		window.setTag(marker);
		window.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		// Google Maps draws the info window as a still image over the map. This stub adds the live
		// view to the MapView instead, so findViewById and performClick work on the window itself.
		mapView.addView(window);
		infoWindow = window;
	}

	private void hideInfoWindow()
	{
		if (infoWindow != null)
			mapView.removeView(infoWindow);
		infoWindow = null;
	}
}
