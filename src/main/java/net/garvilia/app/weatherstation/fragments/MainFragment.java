/*
 * Shows the current weather for the selected city and lets the user manage up to three cities.
 * onCreateView looks up the views, makes this fragment the click listener for the buttons, the
 * current panel and the location link, and starts in the loading state. The host activity, cast to
 * WeatherStation, then pushes data in through showWeather or showEmptyWeather, or switches state
 * through showNoDataState, showLoadingState and startRefreshing. Each of the three state methods
 * (showNoDataState, showLoadingState, showContent) sets visibility on all six panel views, so each
 * panel shows exactly one of content, loading or no-data. New cities come back from the search
 * screen through onActivityResult, and deletions go through a confirmation dialog.
 */
package net.garvilia.app.weatherstation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Locale;

import net.garvilia.app.weatherstation.R;
import net.garvilia.app.weatherstation.WSApplication;
import net.garvilia.app.weatherstation.WSCurrentActivity;
import net.garvilia.app.weatherstation.WSSearchActivity;
import net.garvilia.app.weatherstation.WeatherStation;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

public class MainFragment extends android.support.v4.app.Fragment implements View.OnClickListener
{
    ListView listView;
    /**
     * Set to true by showEmptyWeather and to false by showWeather; while true, taps on the current
     * panel and on the location link are ignored because there is no weather to open.
     */
    boolean noData = false;
    /**
     * These view fields stay null until onCreateView runs, so the state methods and showWeather
     * must not be called before then.
     */
    SwipeRefreshLayout swipeRefresh = null;

    View cityContainer = null;
    View cityLoading = null;
    View cityNoData = null;

    View currentContainer = null;
    View currentLoading = null;
    View currentNoData = null;

    TextView descText = null;
    TextView dateText = null;
    TextView locationText = null;
    TextView locationLinkText = null;
    TextView temperatureText = null;
    TextView pressureText = null;
    TextView windSpeedText = null;
    TextView windDescText = null;
    ImageView iconImage = null;
    ImageView updateButton = null;

    ImageView addCityButton = null;
    ImageView deleteCityButton = null;
    ImageView nextCityButton = null;
    ImageView prevCityButton = null;

    ImageView flagImage = null;

    /**
     * The host activity must be a WeatherStation; any other activity makes this cast throw
     * ClassCastException.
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
     * Used when there is nothing to display: both panels switch to their no-data views and the
     * pull-to-refresh indicator is stopped.
     */
    public void showNoDataState()
    {
        cityNoData.setVisibility(View.VISIBLE);
        currentNoData.setVisibility(View.VISIBLE);

        cityContainer.setVisibility(View.INVISIBLE);
        cityLoading.setVisibility(View.INVISIBLE);

        currentContainer.setVisibility(View.INVISIBLE);
        currentLoading.setVisibility(View.INVISIBLE);

        swipeRefresh.setRefreshing(false);
    }

    /**
     * Unlike showNoDataState and showContent, this leaves the swipe indicator as it is, so a
     * pull-to-refresh keeps spinning while the data loads.
     */
    public void showLoadingState()
    {
        cityContainer.setVisibility(View.INVISIBLE);
        cityLoading.setVisibility(View.VISIBLE);

        currentContainer.setVisibility(View.INVISIBLE);
        currentLoading.setVisibility(View.VISIBLE);
        cityNoData.setVisibility(View.INVISIBLE);
        currentNoData.setVisibility(View.INVISIBLE);
    }

    private void showContent()
    {
        cityContainer.setVisibility(View.VISIBLE);
        cityLoading.setVisibility(View.INVISIBLE);

        currentContainer.setVisibility(View.VISIBLE);
        currentLoading.setVisibility(View.INVISIBLE);
        swipeRefresh.setRefreshing(false);
        cityNoData.setVisibility(View.INVISIBLE);
        currentNoData.setVisibility(View.INVISIBLE);
    }

    /**
     * This only turns the indicator on; showContent or showNoDataState turns it off.
     */
    public void startRefreshing()
    {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.e("MAINFRAG", "DESTROY");

        // Detaches the weather icon and the flag bitmap that showWeather or showEmptyWeather set
        // from their views.
        iconImage.setImageDrawable(null);
        flagImage.setImageDrawable(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Create and return the view holding the frag_ws_main layout
        View view = inflater.inflate(R.layout.frag_ws_main, container, false);

        // Registers the host activity with the application each time the view is created, before
        // any view is set up.
        getWSApplication().setWeatherStation(getWeatherStation());

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The indicator alternates between the two theme colours while it spins.
        swipeRefresh.setColorScheme(R.color.primary, R.color.primary_dark, R.color.primary, R.color.primary_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull-down refreshes every city through the activity; the indicator stays on
                // until showContent or showNoDataState stops it.
                getWeatherStation().refreshAllData();
            }
        });

        // Set loading and data view
        cityContainer = view.findViewById(R.id.cont_city);
        cityLoading = view.findViewById(R.id.loading_city);
        cityNoData = view.findViewById(R.id.no_data_city);

        currentContainer = view.findViewById(R.id.cont_cur);
        currentLoading = view.findViewById(R.id.loading_cur);
        currentNoData = view.findViewById(R.id.no_data_cur);

        // Both no-data views start hidden; showLoadingState below hides them again and shows the
        // loading views.
        currentNoData.setVisibility(View.INVISIBLE);
        cityNoData.setVisibility(View.INVISIBLE);

        // Get a reference for the flag image
        flagImage = (ImageView) view.findViewById(R.id.temp_flag);

        // Set initial state of view
        showLoadingState();

        // Tapping the whole current panel goes through onClick.
        currentContainer.setOnClickListener(this);
        // Create fields for all the buttons
        addCityButton = (ImageView) view.findViewById(R.id.temp_new);
        deleteCityButton = (ImageView) view.findViewById(R.id.temp_del);
        nextCityButton = (ImageView) view.findViewById(R.id.temp_next);
        prevCityButton = (ImageView) view.findViewById(R.id.temp_prev);

        // Visual fields for the data
        descText = (TextView) view.findViewById(R.id.temp_desc);

        locationText = (TextView) view.findViewById(R.id.temp_loc);

        locationLinkText = (TextView) view.findViewById(R.id.temp_locat);
        // The location text also works as a link that opens the city's coordinates in a maps app
        // (see onClick).
        locationLinkText.setOnClickListener(this);

        dateText = (TextView) view.findViewById(R.id.temp_date);

        temperatureText = (TextView) view.findViewById(R.id.temp_temp);

        pressureText = (TextView) view.findViewById(R.id.hpa_hpa);

        windSpeedText = (TextView) view.findViewById(R.id.wind_wind);

        windDescText = (TextView) view.findViewById(R.id.wind_desc);

        iconImage = (ImageView) view.findViewById(R.id.temp_icon);

        updateButton = (ImageView) view.findViewById(R.id.temp_update);
        updateButton.setOnClickListener(this);

        // Set the listeners
        addCityButton.setOnClickListener(this);
        deleteCityButton.setOnClickListener(this);
        prevCityButton.setOnClickListener(this);
        nextCityButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // If the onClick comes from the update button:
        if (v.getId() == R.id.temp_update)
        {
            // The hourly view is refreshed and the loading state is shown before the update is
            // requested. The panel then stays in loading until a later showWeather,
            // showEmptyWeather or showNoDataState replaces it.
            getWeatherStation().refreshHourlyFragment();
            showLoadingState();
            getWeatherStation().requestUpdate();
        }
        else if (v.getId() == R.id.temp_del)
        {
            confirmDelete();
        }
        else if (v.getId() == R.id.temp_new)
        {
            // At most three cities are allowed: with three already stored, the search screen is
            // not opened and a toast is shown instead.
            if (getWeatherStation().getCityCount() < 3)
            {
                Intent intent = new Intent(getActivity(), WSSearchActivity.class);
                // The current city list goes to the search screen as the curCities extra; a null
                // read becomes an empty string, so the extra is never null.
                String cityNames = getWeatherStation().getWeatherCache().readCitiesFile();
                if (cityNames == null)
                    cityNames = "";
                intent.putExtra("curCities", cityNames);
                // onActivityResult checks for request code 1 to recognise the search result.
                startActivityForResult(intent, 1);
            }
            else
                Toast.makeText(getWSApplication().getApplicationContext(), R.string.ws_city_max, Toast.LENGTH_SHORT).show();
        }
        else if (v.getId() == R.id.temp_prev)
        {
            getWeatherStation().previousCity();
        }
        else if (v.getId() == R.id.temp_next)
        getWeatherStation().nextCity();
        else if (v.getId() == R.id.cont_cur)
        {
            // Only show activity if we have data to show
            if (!noData)
                openCurrentActivity();
        }
        else if (v.getId() == R.id.temp_locat)
        {
            // Without data there are no coordinates to show, so the tap is ignored.
            if (noData)
                return;

            // Open the location in a maps app
            String geo = "geo:"
                    + Float.toString(getWeatherStation().getCurrentWeatherHolder().getCurrentWeather().weather.location.getLatitude())
                    + ","
                    + Float.toString(getWeatherStation().getCurrentWeatherHolder().getCurrentWeather().weather.location.getLongitude());

            // The URI has the form geo:lat,lng, so latitude 41.9 and longitude 12.5 give
            // geo:41.9,12.5. If starting the view intent throws, for example because no installed
            // app handles geo URIs, the exception is swallowed and nothing happens.
            try
            {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geo)));
            }
            catch (Exception ex)
            {

            }
        }
    }

    private void openCurrentActivity()
    {
        Intent intent = new Intent(getActivity(), WSCurrentActivity.class);
        // The current city's name is passed as the curCity extra for the detail screen.
        String cityName = getWeatherStation().getCityName();

        intent.putExtra("curCity", cityName);
        startActivity(intent);
    }

    private void confirmDelete()
    {
        // Asks before removing the current city; the negative button and a back-press cancel both
        // leave everything unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sett_lab_delete));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.sett_lab_yes),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // A false result from removeCity means the city was kept, and the
                        // ws_city_need message is shown; either way the dialog is closed.
                        if (!getWeatherStation().removeCity())
                            Toast.makeText(getWSApplication().getApplicationContext(), R.string.ws_city_need, Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.sett_lab_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    // Called when the city search activity returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // First we have to call the super method
        super.onActivityResult(requestCode, resultCode, data);

        // Check that it is the search activity with an OK result
        if (requestCode == 1)
        {
            // Any other result code, such as a cancelled search, adds nothing.
            if (resultCode == Activity.RESULT_OK)
            {
                // Get String data from Intent
                String cityName = data.getData().toString();

                getWeatherStation().addCity(cityName);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public void showEmptyWeather()
    {
        // A detached fragment has no usable views or activity, so the call is dropped.
        if (isDetached())
            return;

        // Marks that there is no weather, which disables the panel click and the map link in
        // onClick.
        noData = true;
        AssetManager mngr = getWeatherStation().getAssets();

        try
        {
            // Shows the unknown-country flag; if opening the asset throws, the flag is left as it
            // was.
            InputStream ims = mngr.open("flags/flag_unk.png");
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            flagImage.setImageBitmap(bmp);
            ims.close();
        }
        catch (Exception e)
        {
        }
        locationLinkText.setText("");

        descText.setText("");
        // The panel is still shown through showContent: every text is blank except the
        // temperature, which reads No Data, and the local time is refreshed.
        temperatureText.setText("No Data");
        pressureText.setText("");
        updateLocalTime();
        windSpeedText.setText("");
        windDescText.setText("");
        showContent();
    }

    public void showWeather(CurrentWeather currentWeather)
    {
        if (isDetached())
            return;

        noData = false;
        Resources res = getResources();
        // Icon codes map to drawables whose names start with an i prefix, so a code such as 10n is
        // looked up as drawable i10n.
        int iconId = res.getIdentifier("i" + currentWeather.weather.currentCondition.getIcon(), "drawable",
                getActivity().getPackageName());

        AssetManager mngr = getWeatherStation().getAssets();

        boolean isFlag = false;
        try
        {
            // The flag asset is named with the country code in lower case, so IT gives
            // flags/it.png. Locale.ROOT keeps the lowering independent of the device language. A
            // missing asset throws, and so does a null country (NullPointerException); both are
            // caught and leave isFlag false.
            InputStream ims = mngr.open("flags/" + currentWeather.weather.location.getCountry().toLowerCase(Locale.ROOT) + ".png");
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            flagImage.setImageBitmap(bmp);
            ims.close();
            isFlag = true;
        }
        catch (Exception e)
        {
        }

        // When no country flag could be set, the unknown-country flag is used instead.
        if (!isFlag)
            try
            {
                InputStream ims = mngr.open("flags/flag_unk.png");
                Bitmap bmp = BitmapFactory.decodeStream(ims);
                flagImage.setImageBitmap(bmp);
                ims.close();
            }
            catch (Exception e)
            {
            }


        Drawable icon = res.getDrawable(iconId);
        iconImage.setImageDrawable(icon);
        String country = currentWeather.weather.location.getCountry();
        locationLinkText.setText(currentWeather.weather.location.getCity() + " - "
                + (country == null ? "" : country.toUpperCase()));
        descText.setText(currentWeather.weather.currentCondition.getDescr().toUpperCase());

        // Temperature unit 0 shows the value as Celsius with one decimal; any other value converts
        // it with celsiusToFahrenheit first.
        if (getWeatherStation().getTemperatureUnit() == 0)
        {
            temperatureText.setText(getWSApplication().formatWithOneDecimal(currentWeather.weather.temperature.getTemp()) + " °C");
        }
        else
        {
            float fahrenheit = WSApplication.celsiusToFahrenheit(currentWeather.weather.temperature.getTemp());
            temperatureText.setText(getWSApplication().formatWithOneDecimal(fahrenheit) + " °F");
        }
        // Pressure unit 0 shows hPa as given. Any other value divides by 1.33322 hPa per mmHg, so
        // 1013.25 hPa shows as 760.0 mmHg.
        if (getWeatherStation().getPressureUnit() == 0)
            pressureText.setText(getWSApplication().formatWithOneDecimal(currentWeather.weather.currentCondition.getPressure()) + " hPa");
        else
        {
            float mmHg = currentWeather.weather.currentCondition.getPressure() / 1.33322f;
            pressureText.setText(getWSApplication().formatWithOneDecimal(mmHg) + " mmHg");
        }

        updateLocalTime();

        // The wind unit is chosen by getWindUnit: 0 km/h, 1 mph, any other value knots.
        if (getWeatherStation().getWindUnit() == 0)
            windSpeedText.setText(getWSApplication().formatWithTwoDecimals(WSApplication.metersPerSecondToKmh(currentWeather.weather.wind.getSpeed()))
                    + " KpH ");
        else if (getWeatherStation().getWindUnit() == 1)
            windSpeedText.setText(getWSApplication().formatWithTwoDecimals(WSApplication.metersPerSecondToMph(currentWeather.weather.wind.getSpeed()))
                    + " MpH ");
        else
            windSpeedText.setText(getWSApplication().formatWithTwoDecimals(WSApplication.metersPerSecondToKnots(currentWeather.weather.wind.getSpeed()))
                    + " Knots ");

        // The wind direction is shown in degrees, with one decimal, after the wind_dir label.
        windDescText
                .setText(getString(R.string.wind_dir) + " " + getWSApplication().formatWithOneDecimal(currentWeather.weather.wind.getDeg()) + " °");
        // Switches both panels from loading or no-data to the filled content and stops the refresh
        // indicator.
        showContent();
    }

    /**
     * Shows the time in the city's zone: getDateFormat 0 gives 24-hour, any other value 12-hour.
     * Without a timezone the text is left unchanged.
     */
    public void updateLocalTime()
    {
        if (getWeatherStation().getTimeZone() == null)
            return;

        if (getWeatherStation().getDateFormat() == 0)
            locationText.setText(getWSApplication().formatDateTimeInZone(getWeatherStation().getTimeZone()));
        else
            locationText.setText(getWSApplication().formatDateTime12hInZone(getWeatherStation().getTimeZone()));
    }

    /**
     * Updates the date based on the given parameter (the date in msec)
     *
     * @param date
     */
    public void updateDate(long date)
    {
        // Updates date
        if (getWeatherStation().getDateFormat() == 0)
            dateText.setText(getWSApplication().formatDateTime(date));
        else
            dateText.setText(getWSApplication().formatDateTime12h(date));
    }
}
