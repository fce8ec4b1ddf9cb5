/*
 * Main screen that shows the selected city's cached weather on three pager pages and keeps them in
 * step with the cache. onCreate loads the settings and the city list from cities.txt, clamps the
 * saved selection, and reads that city's stored current, daily, hourly, zone and timestamp files
 * into the holders before any page exists. showPage then draws each fragment from the holders when
 * its view is created, when the map page is turned to, or when reloadAll runs. reloadAll runs
 * after WSUpdateService broadcasts a processed request, after a city change and after a unit
 * change. The sensor controller runs only between onResume and onPause.
 */
package net.garvilia.app.weatherstation;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Locale;

import net.garvilia.app.weatherstation.fragments.ForecastFragment;
import net.garvilia.app.weatherstation.fragments.MainFragment;
import net.garvilia.app.weatherstation.fragments.WeatherMapFragment;
import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.app.weatherstation.snapshot.DayForecastSnapshot;
import net.garvilia.app.weatherstation.snapshot.HourForecastSnapshot;
import net.garvilia.lib.gdprlib.GDPRLibHelper;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

import org.json.JSONObject;

/**
 * Main screen: three pages (current weather, forecast, map) showing the cached weather of the
 * selected city, up to three cities kept in cities.txt, device sensor readings, settings, about,
 * privacy and the rate prompt.
 */
public class WeatherStation extends AppCompatActivity
{
	// Request code of the location permission
	protected static final int LOCATION_PERMISSION_REQUEST = 7;

	protected ViewPager viewPager = null;
	/**
	 * The three page fields are set by PagesAdapter.instantiateItem. They are null until the pager
	 * creates that page, and showPage ignores null.
	 */
	protected MainFragment mainFragment = null;
	protected ForecastFragment forecastFragment = null;
	protected WeatherMapFragment mapFragment = null;

	/**
	 * Reads and writes the per-city files: current, daily, hourly, timezone and timestamp, and the
	 * cities list.
	 */
	protected WeatherRepository weatherCache = null;
	protected CurrentConditionHolder currentHolder = null;
	protected DayForecastSnapshot dailyHolder = null;
	protected HourForecastSnapshot hourlyHolder = null;
	// Which of the three cached sets of the selected city could be read
	protected boolean hasCurrent = false;
	protected boolean hasDaily = false;
	protected boolean hasHourly = false;
	/**
	 * Epoch seconds of the last current-conditions update; 0 when unknown.
	 */
	protected long lastUpdate = 0;
	/**
	 * Null when the city has no stored zone.
	 */
	protected String timeZone = null;

	protected ArrayList<String> cities = null;
	/**
	 * Index into cities. It stays 0 when the list is empty, and every change goes through
	 * selectCity so it is saved.
	 */
	protected int selectedCity = 0;

	protected AppSettings settings = null;
	protected SharedPreferences prefs = null;
	protected WeatherSensorController sensorController = null;
	protected GDPRLibHelper consentHelper = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
	 */
	protected BroadcastReceiver updateReceiver = null;

	protected WSApplication getApp() { return (WSApplication)getApplication(); }

	private void applyDefaultLocale()
	{
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Unlike applyLocale, the application-wide language is used as is, without lower-casing.
		conf.locale = new Locale(WSApplication.language);
		Locale.setDefault(conf.locale);
		res.updateConfiguration(conf, dm);
	}

	private void applyLocale(String language)
	{
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// "DE" becomes the locale "de".
		conf.locale = new Locale(language.toLowerCase());
		Locale.setDefault(conf.locale);
		res.updateConfiguration(conf, dm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper is configured with the app's name and package before anything asks it about
		// consent.
		consentHelper = new GDPRLibHelper(getApplicationContext());
		consentHelper.setGlobalPrivacyURL("http://www.appmaker.example/WSPolicy/privacyeng.html");
		consentHelper.setConsentItemsString("ADMOB");
		consentHelper.setAppName(getString(R.string.app_name));
		consentHelper.setAppPackage(getPackageName());

		getApp().getTracker(WSApplication.TrackerId.APP_TRACKER);
		settings = new AppSettings();
		prefs = getSharedPreferences("wspref", MODE_PRIVATE);
		settings.loadAll(prefs);
		// The locale is applied before setContentView so the pages inflate with the chosen strings.
		if (settings.languageIndex != 0) applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
		else applyDefaultLocale();

		weatherCache = new WeatherRepository(this);
		// The list must be loaded before the range check below, and the holders must be filled
		// before setContentView, because pages draw from them as soon as their views exist.
		loadCities();
		// The saved choice is kept only while it still names a city of the list.
		selectedCity = settings.lastCity;
		// For example, a saved index of 3 with two cities falls back to 0.
		if (selectedCity < 0 || selectedCity >= cities.size())
			selectedCity = 0;
		loadSelectedCity();

		setContentView(R.layout.activity_main);

		// Each page is shown as soon as its views exist, since the pager creates them later.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
		{
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedState)
			{
				showPage(f);
			}
		}, false);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// All three pages stay alive, so the sensors and the receiver always find them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
		// The map comes ready only after its view, so the city is handed to it again when its page
		// is turned to.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Page 2 is the map, matching PagesAdapter.getItem.
				if (position == 2)
					showPage(mapFragment);
			}
		});

		// Made after setContentView because it writes into the pages' sensor views through this
		// activity.
		sensorController = new WeatherSensorController(this);

		updateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				reloadAll();
			}
		};
		// Any processed update, for any city, makes the screen read the cache again.
		registerReceiver(updateReceiver, new IntentFilter(WSUpdateService.REQUEST_PROCESSED_ACTION));

		// The rest belongs to a launch, not to a recreation.
		if (savedInstanceState != null)
			return;

		// Asked only on a real launch, so rotations don't prompt again.
		if (!sensorController.hasLocationPermission())
			sensorController.requestLocationPermission(LOCATION_PERMISSION_REQUEST);

		// Every launch asks the update service to run; requestUpdate uses the forced variant.
		WSUpdateService.startUpdate(this);

		if (consentHelper.mustStartConsent())
			consentHelper.startGDPRActivity(this);

		RateAppHelper.showRateDialogIfDue(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		// Lets the controller free whatever it acquired.
		sensorController.release();
		if (consentHelper != null)
		{
			consentHelper.dismiss();
			consentHelper = null;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sensors run only while the screen is in the foreground and are stopped again in onPause.
		sensorController.start();
		// Privacy's visibility may have changed on the consent screens.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorController.stop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A paused activity starts the tracker in onResume; a running one starts it here.
		if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
		{
			// Registers the controller as the location tracker's callback, which is what starts
			// location readings.
			sensorController.locationTracker.setCallback(sensorController);
		}
	}

	/**
	 * Keeps the fragments the pager creates or restores, page 0 to 2.
	 */
	protected class PagesAdapter extends FragmentPagerAdapter
	{
		public PagesAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// The FragmentManager calls getItem only when it has no fragment for that position,
			// for example not after a rotation. That is why the fields are set in instantiateItem,
			// which runs in both cases.
			if (position == 0)
				return new MainFragment();
			else if (position == 1)
				return new ForecastFragment();
			return new WeatherMapFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Returns a restored fragment when one exists, otherwise the one getItem made.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0)
				mainFragment = (MainFragment) fragment;
			else if (position == 1)
				forecastFragment = (ForecastFragment) fragment;
			else
				mapFragment = (WeatherMapFragment) fragment;
			// Positions other than 0 and 1 are taken as the map.
			return fragment;
		}

		@Override
		public int getCount()
		{
			return 3;
		}
	}

	public void selectPage(int page)
	{
		viewPager.setCurrentItem(page);
	}

	// CITIES

	/**
	 * cities.txt holds the names joined by '^'; a missing or empty file gives no city.
	 */
	protected void loadCities()
	{
		cities = new ArrayList<String>();
		String cityNames = weatherCache.readCitiesFile();
		if (cityNames == null || cityNames.length() == 0)
			return;
		// "Paris,FR^Oslo,NO" gives two cities.
		String[] names = cityNames.split("\\^");
		for (int i = 0; i < names.length; i++)
			cities.add(names[i]);
	}

	protected void saveCities()
	{
		// The inverse of loadCities. An empty list writes "", which loadCities reads back as no
		// city.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cities.size(); i++)
		{
			if (i > 0)
				sb.append("^");
			sb.append(cities.get(i));
		}
		weatherCache.writeCitiesFile(sb.toString());
	}

	/**
	 * The selected city, or "" when there is none.
	 */
	public String getCityName()
	{
		// Guards the empty list, on which get(0) would throw.
		if (cities.size() == 0)
			return "";
		return cities.get(selectedCity);
	}

	public int getCityCount()
	{
		return cities.size();
	}

	/**
	 * Stores the new list, selects the new city and forces an update.
	 */
	public void addCity(String name)
	{
		// The new city's files don't exist yet, so selectCity draws it as empty until the forced
		// update's broadcast triggers reloadAll.
		cities.add(name);
		saveCities();
		selectCity(cities.size() - 1);
		requestUpdate();
		// The spinner runs until the update's broadcast redraws the page.
		if (mainFragment != null && mainFragment.getView() != null)
			mainFragment.startRefreshing();
	}

	/**
	 * The only city stays (false); otherwise the selected city goes and the one before it, or the
	 * first, is selected.
	 */
	public boolean removeCity()
	{
		// The last city can never be removed, so the list never becomes empty through this method.
		if (cities.size() <= 1)
			return false;
		cities.remove(selectedCity);
		saveCities();
		// With [A,B,C]: removing B (index 1) selects 0, which is A. Removing A (index 0) selects
		// 0, which is now B.
		selectCity(selectedCity > 0 ? selectedCity - 1 : 0);
		return true;
	}

	// Next and previous go round the list.
	public void nextCity()
	{
		if (cities.size() > 1)
			selectCity((selectedCity + 1) % cities.size());
	}

	public void previousCity()
	{
		if (cities.size() > 1)
			selectCity((selectedCity + cities.size() - 1) % cities.size());
	}

	protected void selectCity(int index)
	{
		selectedCity = index;
		// Saved so the next launch starts on the same city, through the range check in onCreate.
		settings.saveLastCity(prefs, selectedCity);
		reloadAll();
	}

	public WeatherRepository getWeatherCache()
	{
		return weatherCache;
	}

	// SHOWING

	/**
	 * Reads the selected city's cached current, daily and hourly sets, its zone and its last
	 * update; a set that is missing or unreadable counts as no data.
	 */
	protected void loadSelectedCity()
	{
		// Everything is reset first so a failed read never leaves the previous city's data shown.
		currentHolder = new CurrentConditionHolder();
		dailyHolder = new DayForecastSnapshot();
		hourlyHolder = new HourForecastSnapshot();
		hasCurrent = hasDaily = hasHourly = false;
		timeZone = null;
		lastUpdate = 0;
		// With no city, the pages show their empty states.
		if (cities.size() == 0)
			return;

		String city = getCityName();
		try
		{
			currentHolder.parse(new JSONObject(weatherCache.readCurrentFile(city)));
			// A file that parses but yields no weather still counts as no current data.
			hasCurrent = currentHolder.getCurrentWeather() != null;
		}
		catch (Exception ex)
		{
			// Any exception counts as no data, including one from a missing file.
			hasCurrent = false;
		}
		try
		{
			// loadFromJson's own result says whether the set is usable.
			hasDaily = dailyHolder.loadFromJson(new JSONObject(weatherCache.readDailyFile(city)));
		}
		catch (Exception ex)
		{
			hasDaily = false;
		}
		try
		{
			hasHourly = hourlyHolder.loadFromJson(new JSONObject(weatherCache.readHourlyFile(city)));
		}
		catch (Exception ex)
		{
			hasHourly = false;
		}
		timeZone = weatherCache.readTimezoneFile(city);
		// The timestamp file starts with the current conditions' update, in epoch seconds.
		String stamps = weatherCache.readTimestampFile(city);
		if (stamps != null)
		{
			try
			{
				// Only the text before the first '^' is used; text that is not a number leaves 0.
				lastUpdate = Long.parseLong(stamps.split("\\^")[0]);
			}
			catch (Exception ex)
			{
				lastUpdate = 0;
			}
		}
	}

	/**
	 * Reads the cache again and shows it on every page that has its views.
	 */
	protected void reloadAll()
	{
		// The holders must be refreshed before the pages are drawn from them.
		loadSelectedCity();
		showPage(mainFragment);
		showPage(forecastFragment);
		showPage(mapFragment);
	}

	protected void showPage(Fragment page)
	{
		// Pages not yet created, or whose views are gone, are skipped, so reloadAll is safe at any
		// point.
		if (page == null || page.getView() == null)
			return;

		if (page instanceof MainFragment)
		{
			MainFragment main = (MainFragment) page;
			if (hasCurrent)
			{
				main.showWeather(currentHolder.getCurrentWeather());
				main.updateDate(lastUpdate);
			}
			else
				main.showEmptyWeather();
		}
		else if (page instanceof ForecastFragment)
		{
			ForecastFragment forecast = (ForecastFragment) page;
			if (hasDaily)
				forecast.showDailyForecast(dailyHolder.toWeatherForecast());
			else
				forecast.showDayNoData();
			if (hasHourly)
				forecast.showHourlyForecast(hourlyHolder.toWeatherHourForecast());
			else
				forecast.showHourNoData();
		}
		else if (page instanceof WeatherListener && hasCurrent)
		{
			CurrentWeather weather = currentHolder.getCurrentWeather();
			WeatherListener map = (WeatherListener) page;
			map.onWeather(weather);
			// The map is centred from the current conditions' stored location, not from the
			// device's position.
			map.onLocation(weather.weather.location.getLatitude(), weather.weather.location.getLongitude());
		}
	}

	public CurrentConditionHolder getCurrentWeatherHolder()
	{
		return currentHolder;
	}

	/**
	 * The selected city's zone as stored in its _tz file, or null.
	 */
	public String getTimeZone()
	{
		return timeZone;
	}

	// REFRESH

	public void requestUpdate()
	{
		WSUpdateService.startForcedUpdate(this);
	}

	public void refreshAllData()
	{
		WSUpdateService.startForcedUpdate(this);
	}

	public void refreshHourlyFragment()
	{
		// Only switches the forecast page to its loading state; the data still comes through
		// reloadAll.
		if (forecastFragment != null && forecastFragment.getView() != null)
			forecastFragment.showLoading();
	}

	// SETTINGS

	public int getTemperatureUnit()
	{
		// The getters return the stored indices. For example, temperature 0 is Celsius and any
		// other value Fahrenheit, as the display code interprets them.
		return settings.tempUnits;
	}

	public int getPressureUnit()
	{
		return settings.pressUnits;
	}

	public int getWindUnit()
	{
		return settings.windUnits;
	}

	public int getDateFormat()
	{
		return settings.dateFormat;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.ws_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Privacy is offered only once the consent has been set up.
		menu.findItem(R.id.menu_privacy).setVisible(consentHelper.mustProvideEditing());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_settings)
		{
			showSettings();
			return true;
		}
		else if (item.getItemId() == R.id.menu_privacy)
		{
			consentHelper.startGDPRActivity(this);
			return true;
		}
		else if (item.getItemId() == R.id.menu_about)
		{
			new AboutDialog(this).show();
			return true;
		}
		// Items not handled here go to the default handling, such as the up button.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the settings; each one opens its choices.
	 */
	protected void showSettings()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_settings);
		builder.setItems(R.array.sett_array, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The list closes before the chosen setting's own choices open.
				dialog.dismiss();
				showSettingChoices(which);
			}
		});
		builder.create().show();
	}

	// Choices of each setting, in the order of sett_array
	protected static final int[] SETTING_CHOICES = { R.array.sett_temp_array, R.array.sett_press_array,
			R.array.sett_wind_array, R.array.sett_time_array, R.array.sett_size_array, R.array.sett_lang_array };

	protected int getSettingValue(int setting)
	{
		switch (setting)
		{
			case 0: return settings.tempUnits;
			case 1: return settings.pressUnits;
			case 2: return settings.windUnits;
			case 3: return settings.dateFormat;
			case 4: return settings.sizeUnits;
			// Index 5 and any higher index fall through to the language, matching the order of
			// SETTING_CHOICES.
			default: return settings.languageIndex;
		}
	}

	protected void showSettingChoices(final int setting)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getStringArray(R.array.sett_array)[setting]);
		// The dialog starts with the stored value checked, so the array's item order must match
		// the stored indices.
		builder.setSingleChoiceItems(SETTING_CHOICES[setting], getSettingValue(setting), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				applySetting(setting, which);
			}
		});
		builder.create().show();
	}

	/**
	 * Saves the choice and applies it at once: units redraw the pages, a language rebuilds the
	 * screen with its strings.
	 */
	protected void applySetting(int setting, int value)
	{
		switch (setting)
		{
			case 0: settings.saveTempUnits(prefs, value); break;
			case 1: settings.savePressUnits(prefs, value); break;
			case 2: settings.saveWindUnits(prefs, value); break;
			case 3: settings.saveDateFormat(prefs, value); break;
			case 4: settings.saveSizeUnits(prefs, value); break;
			default:
				// The locale is applied before recreate so the rebuilt screen inflates with the
				// new strings.
				settings.saveLanguage(prefs, value);
				if (settings.languageIndex != 0) applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
				else applyDefaultLocale();
				recreate();
				// Skips reloadAll, since recreate rebuilds and redraws every page anyway.
				return;
		}
		// Units only change how values are shown, so redrawing from the cache is enough.
		reloadAll();
	}

	// DEVICE SENSORS

	protected void setSensorText(int id, String text)
	{
		TextView view = (TextView) findViewById(id);
		// The view may not exist yet when its page has not been created, and the reading is then
		// dropped.
		if (view != null)
			view.setText(text);
	}

	/**
	 * Pressure arrives in hPa and is shown in the chosen unit.
	 */
	public void showPressure(float pressure)
	{
		// For example, 1013.25 hPa shows as "1013.3 hPa", or as about 760.0 mmHg after dividing by
		// 1.33322.
		if (getPressureUnit() == 0)
			setSensorText(R.id.sens_press, getApp().formatWithOneDecimal(pressure) + " hPa");
		else
			setSensorText(R.id.sens_press, getApp().formatWithOneDecimal(pressure / 1.33322f) + " mmHg");
	}

	public void showHumidity(float humidity)
	{
		setSensorText(R.id.sens_hum, getApp().formatWithOneDecimal(humidity) + " %");
	}

	/**
	 * Temperature arrives in degrees Celsius and is shown in the chosen unit.
	 */
	public void showTemperature(float temperature)
	{
		if (getTemperatureUnit() == 0)
			setSensorText(R.id.sens_temp, getApp().formatWithOneDecimal(temperature) + " °C");
		else
			setSensorText(R.id.sens_temp, getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(temperature)) + " °F");
	}

	public void showWindDirection(float degrees)
	{
		setSensorText(R.id.sens_dir, getApp().formatWithOneDecimal(degrees) + " °");
	}

	public void showCoordinates(double latitude, double longitude)
	{
		// Locale.US keeps '.' as the decimal separator whatever language is chosen. For example,
		// 48.856613 and 2.352222 show as "48.8566, 2.3522".
		setSensorText(R.id.sens_pos, String.format(Locale.US, "%.4f, %.4f", latitude, longitude));
	}
}
