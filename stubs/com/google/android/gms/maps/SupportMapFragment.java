// Stand-in for the Google Maps API (Play services are not available here): only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A support Fragment whose view is a MapView; it forwards its own lifecycle to the view.
 */
public class SupportMapFragment extends Fragment
{
	private MapView mapView = null;
	// Callbacks asked for before the view exists.
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mapView = new MapView(getActivity());
		mapView.onCreate(savedInstanceState);
		for (OnMapReadyCallback callback : pending)
			mapView.getMapAsync(callback);
		pending.clear();
		return mapView;
	}

	public void getMapAsync(OnMapReadyCallback callback)
	{
		if (mapView == null)
			pending.add(callback);
		else
			mapView.getMapAsync(callback);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}

	@Override
	public void onPause()
	{
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		if (mapView != null)
			mapView.onDestroy();
		mapView = null;
		super.onDestroyView();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (mapView != null)
			mapView.onLowMemory();
	}
}
