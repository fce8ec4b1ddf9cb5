/*
 * Shows a map with a selectable base type, a selectable weather tile layer and a marker for the
 * current city's weather. onCreateView inflates the layout, starts the MapView and sets up both
 * spinners. The GoogleMap arrives later in onMapReady; until then map stays null and every
 * WeatherListener callback returns at once. The overlay spinner calls onProgress and onError
 * directly, and onWeather replaces the single weather marker. That marker's info window is drawn
 * by MarkerInfoAdapter and opens the current-weather screen when tapped.
 */
package net.garvilia.app.weatherstation.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;

import net.garvilia.app.weatherstation.R;
import net.garvilia.app.weatherstation.WSApplication;
import net.garvilia.app.weatherstation.WSCurrentActivity;
import net.garvilia.app.weatherstation.WeatherListener;
import net.garvilia.app.weatherstation.WeatherMapTileProvider;
import net.garvilia.app.weatherstation.WeatherStation;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

/**
 * Fragment that hosts a MapView itself, so it must forward the lifecycle calls to it (onCreate,
 * onResume, onPause, onDestroyView or onDestroy, onLowMemory). Through WeatherListener, onProgress
 * and onError swap the single weather tile overlay.
 */
public class WeatherMapFragment extends Fragment implements WeatherListener
{
	static final LatLng DEFAULT_LOCATION = new LatLng(0, 0);
	/**
	 * Created in onMapReady; holds one info-window view that is reused for every marker.
	 */
	MarkerInfoAdapter infoAdapter = null;
	MapView mapView = null;
	GoogleMap map = null;

	Spinner mapTypeSpinner = null;
	/**
	 * Stays -1 until onCreateView sets it to 0. The spinner listeners compare the selected
	 * position against these indices, so re-selecting the current entry does nothing.
	 */
	int mapTypeIndex = -1;

	Spinner overlaySpinner = null;
	int overlayIndex = -1;

	private HashMap<Marker, Integer> markerIds = new HashMap<Marker, Integer>();

	private Marker weatherMarker = null;
	TileOverlay weatherOverlay = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_ws_gmap, container,false);

		mapView = (MapView)v.findViewById(R.id.gmapview);
		// The MapView must receive onCreate before getMapAsync and before the other lifecycle
		// calls forwarded below.
		mapView.onCreate(savedInstanceState);

		View mapFrame = v.findViewById(R.id.fram_map);
		mapFrame.setVisibility(View.INVISIBLE);

		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				map = googleMap;
				map.getUiSettings().setMyLocationButtonEnabled(false);

				try {
					// If initialization throws, the stack trace is printed and the rest of the map
					// setup still runs.
					MapsInitializer.initialize(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}

				map.clear();
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				markerIds.clear();
				// Tapping any marker's info window opens the current-weather screen for the
				// station's current city, not for a city tied to that marker.
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
				{
					@Override
					public void onInfoWindowClick(Marker marker)
					{
						openCurrentActivity();
					}
				});

				infoAdapter = new MarkerInfoAdapter();
				map.setInfoWindowAdapter(infoAdapter);

				// Starts the camera at the default point (0, 0), zoom 5.
				onLocation(DEFAULT_LOCATION.latitude, DEFAULT_LOCATION.longitude);

			}
		});


		mapFrame.setVisibility(View.VISIBLE);

		mapTypeSpinner = (Spinner) v.findViewById(R.id.bgmap_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.gmapt_array, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mapTypeSpinner.setAdapter(adapter);
		// The index is set before the listener is attached, so the initial selection of position 0
		// matches it and changes nothing.
		mapTypeIndex = 0;
		mapTypeSpinner.setSelection(mapTypeIndex);

		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (mapTypeIndex != position)
				{

					mapTypeIndex = position;
					// Before the map is ready, only the index is recorded. Positions 0 to 3 select
					// normal, hybrid, satellite and terrain; any other position leaves the map
					// type unchanged.
					if (map != null)
					{
						if (position == 0)
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						if (position == 1)
							map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						if (position == 2)
							map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						if (position == 3)
							map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}

				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});


		overlaySpinner = (Spinner) v.findViewById(R.id.lgmap_spinner);

		ArrayAdapter<CharSequence> overlayAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.owm_array, android.R.layout.simple_spinner_item);

		overlayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		overlaySpinner.setAdapter(overlayAdapter);
		overlayIndex = 0;
		overlaySpinner.setSelection(overlayIndex);

		overlaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (overlayIndex != position)
				{

					overlayIndex = position;
					if (map != null)
					{
						switch (position)
						{
							case 0:// None
								// onError with null removes the current overlay and leaves none.
								onError(null);
								break;
							case 1:// Rain
								// 0.8f becomes an opacity of 80 in onProgress; the other layers
								// use 0.6f, which gives 60.
								onProgress("precipitation_new", 0.8f);
								break;
							case 2:// Snow
								onProgress("snow", 0.6f);
								break;
							case 3:// Clouds
								onProgress("clouds_new", 0.6f);
								break;
							case 4:// Pressure
								onProgress("pressure_new", 0.6f);
								break;
							case 5:// Temperature
								onProgress("temp_new", 0.6f);
								break;
							case 6:// Wind
								onProgress("wind_new", 0.6f);
								break;
						}
					}

				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		return v;
	}

	@Override
	public void onLocation(double latitude, double longitude)
	{
		if (map == null)
			return;

		// Each location update animates the camera to zoom 5, facing north with no tilt.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(5)
				.bearing(0).tilt(0.0f).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onProgress(String layerType, float alpha)
	{
		if (map == null)
			return;

		// Only one weather overlay is kept: the previous one is removed whether or not a new one
		// follows.
		if (weatherOverlay != null)
			weatherOverlay.remove();

		// A null layer type means no overlay; clearing the field keeps a later call from removing
		// an overlay that is already gone.
		if (layerType == null)
		{
			weatherOverlay = null;
			return;
		}

		WeatherMapTileProvider weatherMapTileProvider = new WeatherMapTileProvider();
		weatherMapTileProvider.setLayerType(layerType);
		weatherMapTileProvider.setOpacity((int) (alpha * 100f));

		TileOverlayOptions overlayOptions = new TileOverlayOptions().tileProvider(weatherMapTileProvider).zIndex(-4F);
		weatherOverlay = map.addTileOverlay(overlayOptions);
		weatherOverlay.clearTileCache();
	}

	@Override
	public void onError(String layerType)
	{
		if (map == null)
			return;

		if (weatherOverlay != null)
			weatherOverlay.remove();

		if (layerType == null)
		{
			weatherOverlay = null;
			return;
		}

		// Unlike onProgress, no opacity is set here, so the tile provider's default opacity
		// applies.
		WeatherMapTileProvider weatherMapTileProvider = new WeatherMapTileProvider();
		weatherMapTileProvider.setLayerType(layerType);

		TileOverlayOptions overlayOptions = new TileOverlayOptions().tileProvider(weatherMapTileProvider).zIndex(-4F);
		weatherOverlay = map.addTileOverlay(overlayOptions);
		weatherOverlay.clearTileCache();
	}

	@Override
	public void onResume()
	{
		// The MapView is resumed and paused together with the fragment; mapView is null after
		// onDestroyView, hence the null checks.
		if (mapView != null)
			mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	// The view goes before the fragment, and a recreated view brings a MapView of its own.
	@Override
	public void onDestroyView()
	{
		if (mapView != null)
			mapView.onDestroy();
		// Set to null so that onDestroy does not destroy the same MapView a second time.
		mapView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// After onDestroyView, mapView is null, so this only destroys a MapView that is still
		// alive.
		if (mapView != null)
		{
			mapView.onDestroy();
			Log.e("GMAPFRAG", "DESTROY");
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if (mapView != null)
			mapView.onLowMemory();
	}

	@Override
	public void onWeather(CurrentWeather currentWeather)
	{
		if (map == null)
			return;

		// At most one weather marker exists at a time: the previous one is removed first.
		if (weatherMarker != null)
			weatherMarker.remove();

		// The marker sits at the reported coordinates, with the city as its title and the
		// condition as its snippet; MarkerInfoAdapter displays these two strings.
		weatherMarker = map.addMarker(new MarkerOptions()
			.position(new LatLng(currentWeather.weather.location.getLatitude(), currentWeather.weather.location.getLongitude()))
				.title(currentWeather.weather.location.getCity())
				.snippet(currentWeather.weather.currentCondition.getCondition())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.mymarker)));
	}

	private void openCurrentActivity()
    {
        Intent intent = new Intent(getActivity(), WSCurrentActivity.class);
        // The current city's name is passed as the curCity extra for the detail screen.
        String cityName = getWeatherStation().getCityName();

        intent.putExtra("curCity", cityName);
        startActivity(intent);
    }

	/**
	 * The host activity must be a WeatherStation, otherwise this cast throws ClassCastException.
	 */
	protected WeatherStation getWeatherStation()
	{
		return (WeatherStation) getActivity();
	}

	protected WSApplication getWSApplication()
	{
		return (WSApplication) getActivity().getApplication();
	}

	/**
	 * Because getInfoWindow returns null, the map draws its default frame and asks getInfoContents
	 * for what goes inside it.
	 */
	public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter
	{
		private View infoView = null;

		public  MarkerInfoAdapter()
		{
			// Inflated once, with no parent; this needs an attached activity, which is why the
			// adapter is created in onMapReady.
			infoView = getActivity().getLayoutInflater().inflate(R.layout.ws_infow, null);
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			fillInfoWindow(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{
			return null;
		}

		private void fillInfoWindow(Marker marker, View view)
		{
			ImageView weatherIcon = (ImageView) view.findViewById(R.id.wsiw_badge);

			Resources res = getResources();
			// The icon comes from the station's current weather rather than from the marker,
			// resolved by the same i-prefixed drawable name that MainFragment uses.
			int iconId = res.getIdentifier("i" + getWeatherStation().getCurrentWeatherHolder().getCurrentWeather().weather.currentCondition
					.getIcon(), "drawable", getActivity().getPackageName());

			weatherIcon.setImageResource(iconId);

			TextView infoText = null;
			infoText = (TextView) view.findViewById(R.id.wsiw_lat);
			// The title and snippet set in onWeather fill the two text rows with the city and the
			// condition.
			infoText.setText(marker.getTitle());
			infoText = (TextView) view.findViewById(R.id.wsiw_lng);
			infoText.setText(marker.getSnippet());
		}
	}

}
