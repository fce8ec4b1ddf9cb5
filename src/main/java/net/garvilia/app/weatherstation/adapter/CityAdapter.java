/*
 * Shows a list of City objects, one row per city, labelled with the city's name and country.
 * getCount, getItem and getView all read the list given to the constructor, so changes the caller
 * makes to that list show up here.
 */
package net.garvilia.app.weatherstation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.garvilia.app.weatherstation.R;
import net.garvilia.lib.weatherlib.model.City;

public class CityAdapter extends ArrayAdapter {

	private Context context;

	ArrayList<City> cities;

	/**
	 * Returns the City at that position, the same object getCity gives.
	 */
	public Object getItem(int position) {
		return this.getCity(position);
	}

	public CityAdapter(Context context, int resource, ArrayList<City> items) {
		super(context,resource,items);
		this.context = context;
		this.cities = items;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	public City getCity(int position) {
		return cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LayoutInflater	inflater;

		// Inflates list_row only when there is no recycled row to reuse.
		if (row == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_row, null);
		}

		TextView city = (TextView)row.findViewById(R.id.cityItem);
		// A city named Oslo in country NO is shown as "Oslo - NO".
		city.setText(cities.get(position).getName() + " - "+cities.get(position).getCountry());

		return row;
	}



}
