/*
 * Draws one hourly forecast slot for a city entirely from files already stored on the device, with
 * no network request. onCreate runs in a fixed order: it reads the shared "wspref" settings,
 * applies the chosen locale, inflates the layout, and takes the city and slot from the intent. It
 * then shows a banner ad whose personalization follows the consent helper, reads the city's stored
 * timezone and hourly JSON, and fills each label in the unit the settings pick. loadAd and
 * reloadAd share the container's child slot 0, and onConfigurationChanged uses them to rebuild the
 * banner.
 */
package net.garvilia.app.weatherstation;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

import net.garvilia.app.weatherstation.snapshot.HourForecastSnapshot;
import net.garvilia.lib.gdprlib.GDPRLibHelper;
import net.garvilia.lib.weatherlib.model.HourForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;

import org.json.JSONObject;

/**
 * Shows one slot of the stored hourly forecast. The "curCity" extra carries both the city and the
 * index of the slot to show, as for WSDailyActivity.
 */
public class WSHourlyActivity extends AppCompatActivity
{
    protected AdView adView = null;
    protected AdSize adSize = null;
    protected AdRequest adRequest = null;
    protected RelativeLayout adContainer = null;
    /**
     * [0] is the city key used to name its stored files, [1] the slot index as text.
     */
    protected String[] cityParts = null;
    /**
     * Index into the stored hourly forecast, parsed from the second part of the extra.
     */
    protected int hourIndex = 0;
    protected WeatherRepository loader = null;
    protected HourForecastSnapshot parser = null;
    protected WeatherHourForecast forecast = null;
    /**
     * Zone id handed to the WSApplication time formatters; "GMT" when the city has no stored zone.
     */
    protected String timezone = null;
    protected AppSettings settings = null;
    /**
     * Set in onCreate and released in onDestroy; also read again in onConfigurationChanged to pick
     * the ad type.
     */
    protected GDPRLibHelper consentHelper = null;

    protected WSApplication getApp() { return (WSApplication)getApplication(); }

    private void applyDefaultLocale()
    {
        // Index 0 of the language setting means this application-wide language, not a language of
        // its own.
        applyLocale(WSApplication.language);
    }

    private void applyLocale(String language)
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Lower-cased so a code such as "DE" becomes the locale "de".
        conf.locale = new Locale(language.toLowerCase());
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the banner currently at index 0.
        if(adView != null) adView.destroy();
        if(consentHelper != null)
        {
            consentHelper.dismiss();
            consentHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper must exist before the ad is loaded below, since the personalized-or-not
        // choice reads its stored preferences.
        consentHelper = new GDPRLibHelper(getApplicationContext());
        consentHelper.setGlobalPrivacyURL("http://www.appmaker.example/WSPolicy/privacyeng.html");
        consentHelper.setConsentItemsString("ADMOB");
        getApp().getTracker(WSApplication.TrackerId.APP_TRACKER);
        settings = new AppSettings();
        // The same preferences file the main screen writes, so every unit and language choice made
        // there applies here.
        SharedPreferences prefs = getSharedPreferences("wspref",MODE_PRIVATE);
        settings.loadAll(prefs);

        // The locale is applied before setContentView so the layout inflates with the chosen
        // strings.
        if(settings.languageIndex != 0) applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
        else applyDefaultLocale();

        setTitle(getString(R.string.app_hourly));
        setContentView(R.layout.activity_hourly);

        // the extra holds the city and the slot index joined by '^'
        cityParts = getIntent().getStringExtra("curCity").split("\\^");
        // For example "Paris,FR^3" splits into "Paris,FR" and "3", so hourIndex is 3. The extra
        // must carry both parts and a numeric index.
        hourIndex = Integer.valueOf(cityParts[1]);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adContainer = (RelativeLayout) findViewById(R.id.testRotateLL4);
        // Under-age users, and anyone who has not agreed to the ADMOB item, only get
        // non-personalized ads.
        loadAd(consentHelper.getPreferences().isUnderAge() || !consentHelper.isConsentItemAgreed("ADMOB"));
        loader = new WeatherRepository(WSHourlyActivity.this);
        // With no stored timezone for the city, times fall back to GMT.
        if((timezone = loader.readTimezoneFile(cityParts[0])) == null)
        {
            timezone = "GMT";
        }
        parser = new HourForecastSnapshot();
        try
        {
            // A missing or unparsable stored hourly file for this city ends the screen.
            parser.loadFromJson(new JSONObject(loader.readHourlyFile(cityParts[0])));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
            return;
        }
        forecast = parser.toWeatherHourForecast();
        // The index from the intent must lie within the slots of the stored file.
        HourForecast hour = forecast.getHourForecast(hourIndex);
        TextView dt = (TextView) findViewById(R.id.hourly_lab_time);
        // The time and date are formatted in the city's timezone; dateFormat 0 is 24-hour.
        if(settings.dateFormat == 0)
        {
            dt.setText(getApp().formatTimeAt(hour.timestamp, timezone));
        }
        else dt.setText(getApp().format12hTimeAt(hour.timestamp, timezone));
        dt = (TextView) findViewById(R.id.hourly_lab_date);
        // The date line always uses the same day-and-month format, whatever dateFormat is.
        dt.setText(getApp().formatDayMonthAt(hour.timestamp, timezone));
        ImageView iv = (ImageView)findViewById(R.id.hourly_curicon);
        Resources res = getResources();
        // The drawable is looked up by name: icon code "01d" needs a drawable named "i01d" in this
        // package.
        Drawable ico = res.getDrawable(res.getIdentifier("i" + hour.weather.currentCondition.getIcon(), "drawable", getPackageName()));
        iv.setImageDrawable(ico);
        dt = (TextView) findViewById(R.id.hourly_lab_tempv);
        // Temperatures are stored in Celsius.
        if(settings.tempUnits == 0)
        {
            // Index 0 shows Celsius as stored; any other value converts with
            // WSApplication.celsiusToFahrenheit.
            dt.setText(getApp().formatWithOneDecimal(hour.weather.temperature.getTemp()) + "°C");
        }
        else dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(hour.weather.temperature.getTemp())) + "°F");
        dt = (TextView)findViewById(R.id.hourly_lab_conv);
        dt.setText(hour.weather.currentCondition.getDescr());
        dt = (TextView)findViewById(R.id.hourly_lab_pressv);
        // Pressure is stored in hPa, and 1 mmHg is 1.33322 hPa.
        if(settings.pressUnits == 0)
        {
            dt.setText(getApp().formatWithOneDecimal(hour.weather.currentCondition.getPressure())+ " hPa");
        }
        else dt.setText(getApp().formatWithOneDecimal(hour.weather.currentCondition.getPressure()/1.33322f) + " mmHg");
        dt = (TextView)findViewById(R.id.hourly_lab_humv);
        // Humidity is a percentage and has no unit choice.
        dt.setText(getApp().formatWithOneDecimal(hour.weather.currentCondition.getHumidity()) + " %");
        dt = (TextView)findViewById(R.id.hourly_lab_windv);
        // Wind is stored in m/s: windUnits 0 km/h, 1 mph, any other value knots.
        if(settings.windUnits == 0)
        {
            // Wind speeds keep two decimals, unlike the other values here, which keep one.
            dt.setText(getApp().formatWithTwoDecimals(WSApplication.metersPerSecondToKmh(hour.weather.wind.getSpeed())) + " KpH");
        }
        else if(settings.windUnits == 1)
        {
            dt.setText(getApp().formatWithTwoDecimals(WSApplication.metersPerSecondToMph(hour.weather.wind.getSpeed())) + " MpH");
        }
        else dt.setText(getApp().formatWithTwoDecimals(WSApplication.metersPerSecondToKnots(hour.weather.wind.getSpeed())) + " Knots");
        dt = (TextView)findViewById(R.id.hourly_lab_rainv);
        // Amounts are stored in millimetres.
        if(settings.sizeUnits == 0)
        {
            // Only the first rain entry is shown.
            dt.setText(getApp().formatWithOneDecimal(hour.weather.rain[0].getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(0.0393701f*hour.weather.rain[0].getAmmount()) + " in");
        dt = (TextView)findViewById(R.id.hourly_lab_snowv);
        // Snow follows the same size setting and factor as rain.
        if(settings.sizeUnits == 0)
        {
            dt.setText(getApp().formatWithOneDecimal(hour.weather.snow.getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(0.0393701f*hour.weather.snow.getAmmount()) + " in");
    }

    /**
     * Adds a new smart-banner view at index 0 of the container and hands it the request. reloadAd
     * relies on that slot to find the banner and replace it.
     */
    protected void loadAd(boolean is_nonPersonalized)
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        if(is_nonPersonalized)
        {
            // "npa" set to "1" in the AdMob network extras asks for non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.e("ADS","NPA");
        }
        else Log.e("ADS","PA");

        adRequest = builder.build();
        // A smart banner takes the width of the screen, which is why a configuration change builds
        // a new one.
        adSize = AdSize.SMART_BANNER;
        adView = new AdView(WSHourlyActivity.this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Makes the container measure again now that the banner has content and height.
                adContainer.requestLayout();
            }
        });
        // Index 0 is the slot reloadAd removes; adding at any other index would leave the old
        // banner in place.
        adContainer.addView(adView,0);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees each visible period of this
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // Replaces the banner at index 0 instead of adding another.
    private void reloadAd(boolean is_nonPersonalized)
    {
        ((AdView) adContainer.getChildAt(0)).destroy();
        // Destroying the banner first releases its ad before the view is dropped, and loadAd then
        // fills slot 0 again.
        adContainer.removeViewAt(0);
        loadAd(is_nonPersonalized);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The new configuration carries the system locale, so the chosen one is applied again, and
        // the smart banner is rebuilt for the new width.
        super.onConfigurationChanged(newConfig);
        if(settings != null)
        {
            if (settings.languageIndex != 0)
                applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
            else applyDefaultLocale();
        }
        // The ad type is read from the consent helper again, so a consent change since onCreate is
        // picked up.
        reloadAd(consentHelper.getPreferences().isUnderAge() || !consentHelper.isConsentItemAgreed("ADMOB"));
    }
}
