/*
 * Shows a forecast screen with six daily slots and six hourly slots. onCreateView inflates the
 * layout and points every cell's click at this fragment. It also gathers the cells into parallel
 * lists indexed 0 to 5 and starts in the loading state. The host activity, cast to WeatherStation,
 * later calls showDailyForecast and showHourlyForecast, or one of the no-data methods, and these
 * switch each section to content or to a message. Tapping a cell opens the daily or hourly detail
 * screen with the city and column index, and a pull-to-refresh asks the activity to reload
 * everything.
 */
package net.garvilia.app.weatherstation.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.garvilia.app.weatherstation.R;
import net.garvilia.app.weatherstation.WSApplication;
import net.garvilia.app.weatherstation.WSDailyActivity;
import net.garvilia.app.weatherstation.WSHourlyActivity;
import net.garvilia.app.weatherstation.WeatherStation;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;

public class ForecastFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Every content and no-data method turns its spinner off; showLoading leaves it as it is.
	 */
	SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Each section has three overlapping views, and the show methods set which one is visible.
	 */
	View dayContent = null;
	View dayLoading = null;
	View dayNoData = null;

	View hourContent = null;
	View hourLoading = null;
	View hourNoData = null;

	/**
	 * Parallel lists: entry i of each list belongs to hourly column i, 0 to 5.
	 */
	ArrayList<TextView> hourTempViews = null;
	ArrayList<TextView> hourHumidityViews = null;
	ArrayList<TextView> hourDateViews = null;
	ArrayList<TextView> hourTimeViews = null;
	ArrayList<ImageView> hourIconViews = null;

	
	/**
	 * Parallel lists for the daily columns. Max temperatures sit in the foret_day views and min
	 * temperatures in the forep_day views.
	 */
	ArrayList<ImageView> dayIconViews = null;
	ArrayList<TextView> dayDateViews = null;
	ArrayList<TextView> dayLabelViews = null;
	ArrayList<TextView> dayMaxTempViews = null;
	ArrayList<TextView> dayMinTempViews = null;
	
	/**
	 * Changes only the daily section and leaves the hourly views as they were.
	 */
	public void showDayNoData() {
		dayContent.setVisibility(View.INVISIBLE);
		dayLoading.setVisibility(View.INVISIBLE);
		dayNoData.setVisibility(View.VISIBLE);
		swipeRefresh.setRefreshing(false);
	}

	public void showHourNoData() {
		hourContent.setVisibility(View.INVISIBLE);
		hourLoading.setVisibility(View.INVISIBLE);
		hourNoData.setVisibility(View.VISIBLE);
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * Used when neither forecast can be shown. It hides both content and both loaders, then stops
	 * the refresh spinner.
	 */
	public void showAllNoData() {
		dayContent.setVisibility(View.INVISIBLE);
		dayLoading.setVisibility(View.INVISIBLE);
		hourContent.setVisibility(View.INVISIBLE);
		hourLoading.setVisibility(View.INVISIBLE);
		dayNoData.setVisibility(View.VISIBLE);
		hourNoData.setVisibility(View.VISIBLE);
		swipeRefresh.setRefreshing(false);
	}


	/**
	 * Does not stop the pull-to-refresh spinner, so a refresh started by a swipe keeps showing
	 * until data or no-data arrives.
	 */
	public void showLoading() {
		dayContent.setVisibility(View.INVISIBLE);
		dayLoading.setVisibility(View.VISIBLE);
		hourContent.setVisibility(View.INVISIBLE);
		hourLoading.setVisibility(View.VISIBLE);
		dayNoData.setVisibility(View.INVISIBLE);
		hourNoData.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the spinner without a swipe, for refreshes started from elsewhere.
	 */
	public void showRefreshing() {
		swipeRefresh.setRefreshing(true);
	}

	/**
	 * Called only after the daily cells are filled. It shows the daily section and stops the
	 * spinner.
	 */
	private void showDayContent() {
		dayContent.setVisibility(View.VISIBLE);
		dayLoading.setVisibility(View.INVISIBLE);
		swipeRefresh.setRefreshing(false);
		dayNoData.setVisibility(View.INVISIBLE);
	}

	private void showHourContent() {
		hourContent.setVisibility(View.VISIBLE);
		hourLoading.setVisibility(View.INVISIBLE);
		swipeRefresh.setRefreshing(false);
		hourNoData.setVisibility(View.INVISIBLE);
	}


	/**
	 * The host activity must be a WeatherStation, or the cast throws ClassCastException.
	 */
	protected WeatherStation getWeatherStation()
	{
		return (WeatherStation) getActivity();
	}

	protected WSApplication getWsApplication()
	{
		// The application object must be a WSApplication, which provides the date and number
		// formatting used below.
		return (WSApplication)getActivity().getApplication();		
	}

	/**
	 * Clears the icon drawables so the ImageViews no longer hold them. This needs onCreateView to
	 * have run, since the icon lists are created there.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("FOREFRAG", "DESTROY");
		int i=0;
		for (i=0; i< hourIconViews.size(); i++)
			hourIconViews.get(i).setImageDrawable(null);		
		for (i=0; i< dayIconViews.size(); i++)
			dayIconViews.get(i).setImageDrawable(null);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_ws_fore, container, false);

		swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container2);

		dayContent = view.findViewById(R.id.cont_day);
		dayLoading = view.findViewById(R.id.loading_day);
		dayNoData = view.findViewById(R.id.no_data_day);

		hourContent = view.findViewById(R.id.cont_hour);
		hourLoading = view.findViewById(R.id.loading_hour);
		hourNoData = view.findViewById(R.id.no_data_hour);

		// Both no-data views start hidden, so only the loading views show until the activity
		// delivers data.
		dayNoData.setVisibility(View.INVISIBLE);
		hourNoData.setVisibility(View.INVISIBLE);

		swipeRefresh.setColorScheme(
				R.color.primary, R.color.primary_dark,
				R.color.primary,
				R.color.primary_dark);
		// A swipe only asks the activity to reload. The spinner stops when the activity later
		// calls a content or no-data method.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getWeatherStation().refreshAllData();
			} 
		}); 
		
		// Every one of the 60 cells (five rows of six in each section) uses this fragment as its
		// listener. onClick maps the id back to a column.
		view.findViewById(R.id.fore_icon).setOnClickListener(this);				
		view.findViewById(R.id.fore_icon2).setOnClickListener(this);				
		view.findViewById(R.id.fore_icon3).setOnClickListener(this);				
		view.findViewById(R.id.fore_icon4).setOnClickListener(this);				
		view.findViewById(R.id.fore_icon5).setOnClickListener(this);				
		view.findViewById(R.id.fore_icon6).setOnClickListener(this);				

		view.findViewById(R.id.foreh_icon).setOnClickListener(this);				
		view.findViewById(R.id.foreh_icon2).setOnClickListener(this);				
		view.findViewById(R.id.foreh_icon3).setOnClickListener(this);				
		view.findViewById(R.id.foreh_icon4).setOnClickListener(this);				
		view.findViewById(R.id.foreh_icon5).setOnClickListener(this);				
		view.findViewById(R.id.foreh_icon6).setOnClickListener(this);				

		view.findViewById(R.id.fored_day).setOnClickListener(this);				
		view.findViewById(R.id.fored_day2).setOnClickListener(this);				
		view.findViewById(R.id.fored_day3).setOnClickListener(this);				
		view.findViewById(R.id.fored_day4).setOnClickListener(this);				
		view.findViewById(R.id.fored_day5).setOnClickListener(this);				
		view.findViewById(R.id.fored_day6).setOnClickListener(this);				

		view.findViewById(R.id.foret_day).setOnClickListener(this);				
		view.findViewById(R.id.foret_day2).setOnClickListener(this);				
		view.findViewById(R.id.foret_day3).setOnClickListener(this);				
		view.findViewById(R.id.foret_day4).setOnClickListener(this);				
		view.findViewById(R.id.foret_day5).setOnClickListener(this);				
		view.findViewById(R.id.foret_day6).setOnClickListener(this);				

		view.findViewById(R.id.forep_day).setOnClickListener(this);				
		view.findViewById(R.id.forep_day2).setOnClickListener(this);				
		view.findViewById(R.id.forep_day3).setOnClickListener(this);				
		view.findViewById(R.id.forep_day4).setOnClickListener(this);				
		view.findViewById(R.id.forep_day5).setOnClickListener(this);				
		view.findViewById(R.id.forep_day6).setOnClickListener(this);				

		view.findViewById(R.id.foreh_day).setOnClickListener(this);				
		view.findViewById(R.id.foreh_day2).setOnClickListener(this);				
		view.findViewById(R.id.foreh_day3).setOnClickListener(this);				
		view.findViewById(R.id.foreh_day4).setOnClickListener(this);				
		view.findViewById(R.id.foreh_day5).setOnClickListener(this);				
		view.findViewById(R.id.foreh_day6).setOnClickListener(this);				

		view.findViewById(R.id.fored_hour).setOnClickListener(this);				
		view.findViewById(R.id.fored_hour2).setOnClickListener(this);				
		view.findViewById(R.id.fored_hour3).setOnClickListener(this);				
		view.findViewById(R.id.fored_hour4).setOnClickListener(this);				
		view.findViewById(R.id.fored_hour5).setOnClickListener(this);				
		view.findViewById(R.id.fored_hour6).setOnClickListener(this);				

		view.findViewById(R.id.foret_hour).setOnClickListener(this);				
		view.findViewById(R.id.foret_hour2).setOnClickListener(this);				
		view.findViewById(R.id.foret_hour3).setOnClickListener(this);				
		view.findViewById(R.id.foret_hour4).setOnClickListener(this);				
		view.findViewById(R.id.foret_hour5).setOnClickListener(this);				
		view.findViewById(R.id.foret_hour6).setOnClickListener(this);				

		view.findViewById(R.id.forep_hour).setOnClickListener(this);				
		view.findViewById(R.id.forep_hour2).setOnClickListener(this);				
		view.findViewById(R.id.forep_hour3).setOnClickListener(this);				
		view.findViewById(R.id.forep_hour4).setOnClickListener(this);				
		view.findViewById(R.id.forep_hour5).setOnClickListener(this);				
		view.findViewById(R.id.forep_hour6).setOnClickListener(this);				

		view.findViewById(R.id.foreh_hour).setOnClickListener(this);				
		view.findViewById(R.id.foreh_hour2).setOnClickListener(this);				
		view.findViewById(R.id.foreh_hour3).setOnClickListener(this);				
		view.findViewById(R.id.foreh_hour4).setOnClickListener(this);				
		view.findViewById(R.id.foreh_hour5).setOnClickListener(this);				
		view.findViewById(R.id.foreh_hour6).setOnClickListener(this);				



		// Starts in the loading state until the activity calls one of the show methods.
		this.showLoading();

		hourTimeViews = new ArrayList<TextView>();
		hourTempViews = new ArrayList<TextView>();
		hourHumidityViews = new ArrayList<TextView>();
		hourDateViews = new ArrayList<TextView>();

		// The order of the adds sets the column index. The id without a suffix is column 0, and
		// suffix 2 to 6 is column 1 to 5, matching the indexes onClick sends.
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour));
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour2));
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour3));
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour4));
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour5));
		hourDateViews.add((TextView)view.findViewById(R.id.fored_hour6));

		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour));
		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour2));
		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour3));
		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour4));
		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour5));
		hourTimeViews.add((TextView)view.findViewById(R.id.foreh_hour6));

		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour));
		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour2));
		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour3));
		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour4));
		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour5));
		hourTempViews.add((TextView)view.findViewById(R.id.foret_hour6));

		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour));
		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour2));
		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour3));
		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour4));
		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour5));
		hourHumidityViews.add((TextView)view.findViewById(R.id.forep_hour6));

		hourIconViews = new ArrayList<ImageView>();
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon));
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon2));
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon3));
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon4));
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon5));
		hourIconViews.add((ImageView)view.findViewById(R.id.foreh_icon6));


		// Same layout as the hourly lists: five parallel lists of six views each for the daily
		// section.
		dayDateViews = new ArrayList<TextView>();
		dayLabelViews = new ArrayList<TextView>();
		dayMaxTempViews = new ArrayList<TextView>();
		dayMinTempViews = new ArrayList<TextView>();
		dayIconViews = new ArrayList<ImageView>();

		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon));
		dayIconViews.get(0).setOnClickListener(this);
		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon2));
		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon3));		
		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon4));
		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon5));
		dayIconViews.add((ImageView)view.findViewById(R.id.fore_icon6));
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day));		
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day2));		
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day3));		
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day4));		
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day5));		
		dayDateViews.add((TextView)view.findViewById(R.id.fored_day6));
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day));		
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day2));		
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day3));		
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day4));		
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day5));		
		dayLabelViews.add((TextView)view.findViewById(R.id.foreh_day6));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day2));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day3));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day4));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day5));		
		dayMaxTempViews.add((TextView)view.findViewById(R.id.foret_day6));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day2));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day3));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day4));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day5));		
		dayMinTempViews.add((TextView)view.findViewById(R.id.forep_day6));		

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Fills at most the first six entries of the daily forecast, even if the forecast has more.
	 * With fewer than six, the columns after them keep whatever they showed before. The daily
	 * section is switched to content afterwards, even for an empty forecast.
	 */
	public void showDailyForecast(WeatherForecast dailyForecast) {
		Resources res = getResources();
		String date;
		for (int i=0; i< dailyForecast.getForecast().size(); i++) {
			if (i<6) {
				// The drawable name is "i" followed by the condition's icon code. getIdentifier
				// returns 0 when there is no such drawable, and getDrawable then throws
				// Resources.NotFoundException.
				Drawable icon = res.getDrawable(res.getIdentifier("i"+dailyForecast.getForecast(i).weather.currentCondition.getIcon(), "drawable", getActivity().getPackageName()));
				dayIconViews.get(i).setImageDrawable(icon);
				// Dates are formatted in the station's time zone, not the device's. The same
				// timestamp gives both the day-month text and the weekday label.
				date = getWsApplication().formatDayMonthAt(dailyForecast.getForecast(i).timestamp,getWeatherStation().getTimeZone());
				dayDateViews.get(i).setText(date);
				date = getWsApplication().formatWeekdayAt(dailyForecast.getForecast(i).timestamp,getWeatherStation().getTimeZone());
				dayLabelViews.get(i).setText(date);			
				// Unit 0 shows the stored values with "°C". Any other unit passes them through
				// WSApplication.celsiusToFahrenheit and adds "°F".
				if (getWeatherStation().getTemperatureUnit()==0) {
					dayMaxTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(dailyForecast.getForecast(i).forecastTemp.max)+"°C");
					dayMinTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(dailyForecast.getForecast(i).forecastTemp.min)+"°C");
				}
				else {
					dayMaxTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(dailyForecast.getForecast(i).forecastTemp.max))+"°F");
					dayMinTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(dailyForecast.getForecast(i).forecastTemp.min))+"°F");				
				}
			}
		}
		// Hides the daily loader and no-data view and stops the spinner; the hourly section is not
		// touched.
		showDayContent();
	}

	/**
	 * Same pattern as showDailyForecast: at most six hourly entries, with later columns left as
	 * they were when there are fewer. Each column shows an icon, a time label, a date, a
	 * temperature and a humidity.
	 */
	public void showHourlyForecast(WeatherHourForecast hourForecast) {
		Resources res = getResources();
		String date;
		for (int i=0; i< hourForecast.getHourForecast().size(); i++) {
			if (i<6) {
				// Looks up the icon drawable the same way as the daily icons.
				Drawable icon = res.getDrawable(res.getIdentifier("i"+hourForecast.getHourForecast(i).weather.currentCondition.getIcon(), "drawable", getActivity().getPackageName()));
				hourIconViews.get(i).setImageDrawable(icon);
				// getDateFormat() == 1 selects the 12-hour label; any other value uses formatTimeAt.
				if (getWeatherStation().getDateFormat()!=1) 
					date = getWsApplication().formatTimeAt(hourForecast.getHourForecast(i).timestamp,getWeatherStation().getTimeZone());
				else                                      
					date = getWsApplication().formatHour12At(hourForecast.getHourForecast(i).timestamp,getWeatherStation().getTimeZone());
				hourTimeViews.get(i).setText(date);
				// A day-month date is shown alongside the time so that hours after midnight can be
				// told apart.
				date = getWsApplication().formatDayMonthAt(hourForecast.getHourForecast(i).timestamp,getWeatherStation().getTimeZone());
				hourDateViews.get(i).setText(date);                    
				// Unit 0 shows Celsius; any other value converts to Fahrenheit, as in the daily
				// temperatures.
				if (getWeatherStation().getTemperatureUnit()==0)
					hourTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(hourForecast.getHourForecast(i).weather.temperature.getTemp())+"°C");
				else 
					hourTempViews.get(i).setText(getWsApplication().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(hourForecast.getHourForecast(i).weather.temperature.getTemp()))+"°F");
				// Humidity is formatted with one decimal and a "%" sign, whatever the temperature
				// unit.
				hourHumidityViews.get(i).setText(getWsApplication().formatWithOneDecimal(hourForecast.getHourForecast(i).weather.currentCondition.getHumidity())+"%");			
			}
		}
		// Switches only the hourly section to content.
		showHourContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.fore_icon:
			openDailyActivity("0");
			break;
		case R.id.fore_icon2:
			openDailyActivity("1");
			break;
		case R.id.fore_icon3:
			openDailyActivity("2");		
			break;
		case R.id.fore_icon4:
			openDailyActivity("3");
			break;
		case R.id.fore_icon5:
			openDailyActivity("4");
			break;
		case R.id.fore_icon6:
			openDailyActivity("5");	
			break;
		case R.id.fored_day:
			openDailyActivity("0");
			break;
		case R.id.fored_day2:
			openDailyActivity("1");
			break;
		case R.id.fored_day3:
			openDailyActivity("2");		
			break;
		case R.id.fored_day4:
			openDailyActivity("3");
			break;
		case R.id.fored_day5:
			openDailyActivity("4");
			break;
		case R.id.fored_day6:
			openDailyActivity("5");	
			break;
			// hour
		case R.id.fored_hour:
			openHourlyActivity("0");
			break;
		case R.id.fored_hour2:
			openHourlyActivity("1");
			break;
		case R.id.fored_hour3:
			openHourlyActivity("2");		
			break;
		case R.id.fored_hour4:
			openHourlyActivity("3");
			break;
		case R.id.fored_hour5:
			openHourlyActivity("4");
			break;
		case R.id.fored_hour6:
			openHourlyActivity("5");	
			break;
		case R.id.foreh_day:
			openDailyActivity("0");
			break;
		case R.id.foreh_day2:
			openDailyActivity("1");
			break;
		case R.id.foreh_day3:
			openDailyActivity("2");		
			break;
		case R.id.foreh_day4:
			openDailyActivity("3");
			break;
		case R.id.foreh_day5:
			openDailyActivity("4");
			break;
		case R.id.foreh_day6:
			openDailyActivity("5");	
			break;
		case R.id.foreh_hour:
			openHourlyActivity("0");
			break;
		case R.id.foreh_hour2:
			openHourlyActivity("1");
			break;
		case R.id.foreh_hour3:
			openHourlyActivity("2");		
			break;
		case R.id.foreh_hour4:
			openHourlyActivity("3");
			break;
		case R.id.foreh_hour5:
			openHourlyActivity("4");
			break;
		case R.id.foreh_hour6:
			openHourlyActivity("5");	
			break;
		case R.id.foreh_icon:
			openHourlyActivity("0");
			break;
		case R.id.foreh_icon2:
			openHourlyActivity("1");
			break;
		case R.id.foreh_icon3:
			openHourlyActivity("2");		
			break;
		case R.id.foreh_icon4:
			openHourlyActivity("3");
			break;
		case R.id.foreh_icon5:
			openHourlyActivity("4");
			break;
		case R.id.foreh_icon6:
			openHourlyActivity("5");	
			break;
		case R.id.forep_day:
			openDailyActivity("0");
			break;
		case R.id.forep_day2:
			openDailyActivity("1");
			break;
		case R.id.forep_day3:
			openDailyActivity("2");		
			break;
		case R.id.forep_day4:
			openDailyActivity("3");
			break;
		case R.id.forep_day5:
			openDailyActivity("4");
			break;
		case R.id.forep_day6:
			openDailyActivity("5");	
			break;
		case R.id.forep_hour:
			openHourlyActivity("0");
			break;
		case R.id.forep_hour2:
			openHourlyActivity("1");
			break;
		case R.id.forep_hour3:
			openHourlyActivity("2");		
			break;
		case R.id.forep_hour4:
			openHourlyActivity("3");
			break;
		case R.id.forep_hour5:
			openHourlyActivity("4");
			break;
		case R.id.forep_hour6:
			openHourlyActivity("5");	
			break;
		case R.id.foret_day:
			openDailyActivity("0");
			break;
		case R.id.foret_day2:
			openDailyActivity("1");
			break;
		case R.id.foret_day3:
			openDailyActivity("2");		
			break;
		case R.id.foret_day4:
			openDailyActivity("3");
			break;
		case R.id.foret_day5:
			openDailyActivity("4");
			break;
		case R.id.foret_day6:
			openDailyActivity("5");	
			break;
		case R.id.foret_hour:
			openHourlyActivity("0");
			break;
		case R.id.foret_hour2:
			openHourlyActivity("1");
			break;
		case R.id.foret_hour3:
			openHourlyActivity("2");		
			break;
		case R.id.foret_hour4:
			openHourlyActivity("3");
			break;
		case R.id.foret_hour5:
			openHourlyActivity("4");
			break;
		case R.id.foret_hour6:
			openHourlyActivity("5");	
			break;
		default:
			break;    
		}
	}

	// passes "<city>^<index>" to the detail screen
	private void openHourlyActivity(String index) {
		// Starts the hourly detail screen. The extra is built from the city name the activity
		// currently reports.
		Intent intent = new Intent(getActivity(), WSHourlyActivity.class);
		// Tapping the third hourly column while the city is Paris gives "Paris^2".
		String cityExtra = getWeatherStation().getCityName()+"^"+index;
		intent.putExtra("curCity", cityExtra);
		startActivity(intent);		
	}	

	/**
	 * Sends the same "city^index" extra under "curCity" as openHourlyActivity, but to the daily
	 * detail screen.
	 */
	private void openDailyActivity(String index) {
		Intent intent = new Intent(getActivity(), WSDailyActivity.class);
		String cityExtra = getWeatherStation().getCityName()+"^"+index;
		intent.putExtra("curCity", cityExtra);
		startActivity(intent);		
	}	
	
	/**
	 * Builds a dialog from the daydialog layout, titled "Day forecast", whose OK button dismisses
	 * it.
	 */
	protected void showDayDialog() {

		// The host activity serves as the dialog's context.
		final Dialog dialog = new Dialog(getWeatherStation());
		dialog.setContentView(R.layout.daydialog);
		dialog.setTitle("Day forecast");

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			getWeatherStation().selectPage(1);
		} 
		if (requestCode == 2) {
			getWeatherStation().selectPage(1);
		}
	}
}
