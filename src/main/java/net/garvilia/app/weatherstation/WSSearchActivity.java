/*
 * Lets the user look up a city through the weather library and send one back to the caller.
 * onCreate applies the saved language, builds the list over an ArrayList that the adapter shares,
 * and builds a WeatherClient that sends its requests through StationHttpClient. Each tap of the
 * search button replaces the list's contents with the provider's matches. A tap on a row either
 * refuses a city the caller already keeps or finishes with it as the result.
 */
package net.garvilia.app.weatherstation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garvilia.app.weatherstation.adapter.CityAdapter;
import net.garvilia.lib.weatherlib.WeatherClient;
import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.exception.WeatherProviderInstantiationException;
import net.garvilia.lib.weatherlib.model.City;
import net.garvilia.lib.weatherlib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Searches the weather provider for a city by name. The picked city goes back to the caller as
 * the result intent's data URI, as "name,country" (the form the weather requests take). The
 * "curCities" extra holds the cities already kept, joined by '^'; none of them is returned again.
 */
public class WSSearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Split from the extra once in onCreate; checked in onItemClick.
     */
    protected String[] curCities = null;
    protected EditText searchText = null;
    protected ListView cityList = null;
    /**
     * Backing list of the adapter; it is only ever cleared and refilled, never replaced, so the
     * adapter keeps seeing it.
     */
    protected ArrayList<City> cities = null;
    protected CityAdapter adapter = null;
    protected WeatherClient weatherClient = null;
    protected AppSettings settings = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = new AppSettings();
        SharedPreferences prefs = getSharedPreferences("wspref",MODE_PRIVATE);
        settings.loadAll(prefs);
        // The chosen language, or the application-wide one, before the layout inflates.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Index 0 falls back to the application-wide WSApplication.language, as on the other
        // screens.
        conf.locale = new Locale(settings.languageIndex != 0 ? LanguageCodes.LANGUAGE_CODES[settings.languageIndex] : WSApplication.language);
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        setTitle(getString(R.string.app_search));
        setContentView(R.layout.activity_search);

        String names = getIntent().getStringExtra("curCities");
        // With no extra the array is empty, so no city counts as a duplicate. "Paris,FR^Oslo,NO"
        // gives two entries.
        curCities = (names == null) ? new String[0] : names.split("\\^");

        searchText = (EditText) findViewById(R.id.search_text);
        ((Button) findViewById(R.id.search_btn)).setOnClickListener(this);
        cities = new ArrayList<City>();
        adapter = new CityAdapter(this, R.layout.list_row, cities);
        cityList = (ListView) findViewById(R.id.search_list);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(this);

        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "YOUR_OPENWEATHERMAP_API_KEY";
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        try
        {
            // The builder is given the client class and the Context from attach, and makes the
            // StationHttpClient itself.
            weatherClient = new WeatherClient.ClientBuilder()
                    .attach(WSSearchActivity.this)
                    .provider(new OpenweathermapProviderType())
                    .httpClient(StationHttpClient.class)
                    .config(config)
                    .build();
        }
        catch (WeatherProviderInstantiationException e)
        {
            e.printStackTrace();
        }
    }

    // The search button: an empty field only says so.
    @Override
    public void onClick(View v)
    {
        // Trimming means a field of only spaces counts as empty.
        String pattern = searchText.getText().toString().trim();
        if(pattern.length() == 0)
        {
            Toast.makeText(this, R.string.search_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is called on the main thread, since StationHttpClient's Volley listeners
        // are, so it can touch the views directly.
        weatherClient.searchCity(pattern, new WeatherClient.CityEventListener()
        {
            @Override
            public void onCityListRetrieved(List<City> cityList)
            {
                // The old results are dropped even when the new search finds nothing;
                // notifyDataSetChanged then redraws the list from the same ArrayList.
                cities.clear();
                cities.addAll(cityList);
                adapter.notifyDataSetChanged();
                if(cities.isEmpty())
                    Toast.makeText(WSSearchActivity.this, R.string.search_none, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeatherError(WeatherLibException wle)
            {
                // An error reported by the provider is shown to the user the same way as a search
                // with no match.
                Toast.makeText(WSSearchActivity.this, R.string.search_none, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectionError(Throwable t)
            {
                Toast.makeText(WSSearchActivity.this, R.string.search_conn, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A picked city ends the screen with it, unless it is already kept.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        City city = adapter.getCity(position);
        // Built in the same "name,country" form the kept cities use, for example "Paris,FR".
        String name = city.getName() + "," + city.getCountry();
        for(int i = 0; i < curCities.length; i++)
        {
            // The comparison ignores case, so "paris,fr" matches a kept "Paris,FR".
            if(curCities[i].equalsIgnoreCase(name))
            {
                Toast.makeText(this, R.string.search_dup, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The caller gets the city as the intent's data. Leaving with Back sets no result, so the
        // caller sees RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().setData(Uri.parse(name)));
        finish();
    }
}
