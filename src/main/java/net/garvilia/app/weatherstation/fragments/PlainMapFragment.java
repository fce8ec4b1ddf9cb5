/*
 * Shows a satellite map with a weather tile overlay and reacts to WeatherListener events. The map
 * is obtained asynchronously, and until onMapReady stores it in map, onLocation, onError and
 * onProgress return at once. When the map is ready it is cleared, centred on (0, 0) at zoom 6
 * through onLocation, and given a first overlay through onError. weatherOverlay holds at most one
 * overlay, and each new one replaces the previous.
 */
package net.garvilia.app.weatherstation.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;

import net.garvilia.app.weatherstation.WeatherListener;
import net.garvilia.app.weatherstation.WeatherMapTileProvider;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

public class PlainMapFragment extends SupportMapFragment implements WeatherListener
{
	static final LatLng DEFAULT_LOCATION = new LatLng(0, 0);
	GoogleMap map = null;

	private HashMap<Marker, Integer> markerIds = new HashMap<Marker, Integer>();
	TileOverlay weatherOverlay;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("GMAPFRAG", "DESTROY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{

				map = googleMap;
				map.clear();
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				markerIds.clear();
				// Centres the map through the same path that later location updates use, so the
				// starting view is the default point at zoom 6.
				onLocation(DEFAULT_LOCATION.latitude, DEFAULT_LOCATION.longitude);
				// onError here ignores its argument, so any string just installs an overlay whose
				// provider has no layer type or opacity set.
				onError("a");
			}
		});

		return v;
	}

	@Override
	public void onLocation(double latitude, double longitude)
	{
		if (map == null)
			return;

		// Every location update animates the camera to zoom 6 with no rotation or tilt, replacing
		// whatever zoom the user had set.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(6)
				.bearing(0).tilt(0.0f).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onError(String layerType)
	{
		if (map == null)
			return;

		// Only one overlay is kept: the old one is removed first.
		if (weatherOverlay != null)
			weatherOverlay.remove();

		WeatherMapTileProvider weatherMapTileProvider = new WeatherMapTileProvider();
		// The negative z-index draws the weather tiles beneath any overlay with a higher z-index.
		TileOverlayOptions overlayOptions = new TileOverlayOptions().tileProvider(weatherMapTileProvider).zIndex(-4F);
		weatherOverlay = map.addTileOverlay(overlayOptions);
		// Clearing the tile cache makes the new overlay fetch its tiles afresh.
		weatherOverlay.clearTileCache();
	}

	@Override
	public void onProgress(String layerType, float alpha)
	{
		if (map == null)
			return;

		// Like onError, this replaces the existing overlay; the opacity is alpha as a percentage,
		// e.g. 0.6f gives 60.
		if (weatherOverlay != null)
			weatherOverlay.remove();

		WeatherMapTileProvider weatherMapTileProvider = new WeatherMapTileProvider();
		weatherMapTileProvider.setLayerType(layerType);
		weatherMapTileProvider.setOpacity((int) (alpha * 100f));

		TileOverlayOptions overlayOptions = new TileOverlayOptions().tileProvider(weatherMapTileProvider).zIndex(-4F);

		weatherOverlay = map.addTileOverlay(overlayOptions);
		weatherOverlay.clearTileCache();
	}

	@Override
	public void onWeather(CurrentWeather currentWeather)
	{

	}

}
