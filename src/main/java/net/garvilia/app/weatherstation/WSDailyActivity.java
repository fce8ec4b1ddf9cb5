/*
 * Shows one day of a city's stored daily forecast: the date, condition icon, six temperatures,
 * condition text, pressure, rain and snow. onCreate loads settings, applies the locale before
 * inflating the layout, and starts a banner whose personalization depends on the consent helper.
 * It then reads the stored timezone and daily JSON through the repository. The "curCity" intent
 * extra carries both the city key and the day index, and the index picks one DayForecast from the
 * parsed forecast. Unit settings choose between Celsius and Fahrenheit, hPa and mmHg, and mm and
 * inches. onConfigurationChanged reapplies the locale and swaps the banner at container index 0.
 * The lifecycle callbacks report to analytics and release the banner and the consent helper.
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
import android.view.View;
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

import net.garvilia.app.weatherstation.snapshot.DayForecastSnapshot;
import net.garvilia.lib.gdprlib.GDPRLibHelper;
import net.garvilia.lib.weatherlib.model.DayForecast;
import net.garvilia.lib.weatherlib.model.WeatherForecast;

import org.json.JSONObject;

public class WSDailyActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Banner most recently created by loadAd or reloadAd; onDestroy destroys the instance held
     * here.
     */
    protected AdView adView = null;
    protected AdSize adSize = null;
    protected AdRequest adRequest = null;
    protected RelativeLayout adContainer = null;
    /**
     * Parts of the split intent extra: element 0 is the city key for the stored files, element 1
     * is the day index text.
     */
    protected String[] cityParts = null;
    /**
     * Position of the shown day within the parsed forecast, parsed from cityParts[1].
     */
    protected int dayIndex = 0;
    protected WeatherRepository loader = null;
    protected DayForecastSnapshot parser = null;
    protected WeatherForecast forecast = null;
    protected String timezone;
    protected AppSettings settings = null;
    protected GDPRLibHelper consentHelper = null;

    protected WSApplication getApp() { return (WSApplication)getApplication(); }

    /**
     * Used when languageIndex is 0: puts the application-wide language into the resources
     * configuration and the JVM default locale.
     */
    private void applyDefaultLocale()
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(WSApplication.language);
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Lower-cases the code first, so "DE" becomes locale "de". Both the resources configuration
     * and the default locale are updated, so strings and default-locale formatting agree.
     */
    private void applyLocale(String language)
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // adView stays null if onCreate never reached loadAd.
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
        // The consent helper is set up first because the ad decision below reads its stored
        // answers.
        consentHelper = new GDPRLibHelper(getApplicationContext());
        consentHelper.setGlobalPrivacyURL("http://www.appmaker.example/WSPolicy/privacyeng.html");
        consentHelper.setConsentItemsString("ADMOB");
        // The returned tracker is not kept here.
        getApp().getTracker(WSApplication.TrackerId.APP_TRACKER);
        settings = new AppSettings();
        SharedPreferences prefs = getSharedPreferences("wspref",MODE_PRIVATE);
        settings.loadAll(prefs);

        // A nonzero languageIndex indexes LANGUAGE_CODES directly, so it must stay below the table's
        // length. The locale is applied before setContentView so the layout inflates with the
        // chosen strings.
        if(settings.languageIndex != 0) applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
        else applyDefaultLocale();

        setTitle(getString(R.string.app_daily));
        setContentView(R.layout.activity_daily);

        // the extra holds the city and the day index joined by '^'
        cityParts = getIntent().getStringExtra("curCity").split("\\^");

        // An extra such as "Oslo^2" gives city "Oslo" and day 2. An extra without '^' leaves no
        // element 1 and throws ArrayIndexOutOfBoundsException, and non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        dayIndex = Integer.valueOf(cityParts[1]);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adRequest = new AdRequest
                .Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C3135B127FC0A1C961134118FBA288B1")
                .build();
        // The banner goes into this container at child index 0, so it must be found before loadAd
        // runs.
        adContainer = (RelativeLayout) findViewById(R.id.testRotateLL5);
        // Non-personalized ads are requested when the user is marked under age or has not agreed
        // to the ADMOB item; otherwise personalized ads are requested.
        if(consentHelper.getPreferences().isUnderAge() || !consentHelper.isConsentItemAgreed("ADMOB"))
        {
            loadAd(true);
        }
        else loadAd(false);
        loader = new WeatherRepository(WSDailyActivity.this);
        // The zone formats the day label below; only a null read switches to "GMT".
        if((timezone = loader.readTimezoneFile(cityParts[0])) == null)
        {
            timezone = "GMT";
        }
        parser = new DayForecastSnapshot();
        try
        {
            // A missing or unparsable stored daily file for this city ends the screen.
            parser.loadFromJson(new JSONObject(loader.readDailyFile(cityParts[0])));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Returning right after finish skips filling the views, which all need the parsed
            // forecast.
            finish();
            return;
        }
        forecast = parser.toWeatherForecast();
        // dayIndex must fall within the days held by the stored forecast.
        DayForecast day = forecast.getForecast(dayIndex);
        TextView dt = (TextView) findViewById(R.id.curr_lab_daily);
        dt.setText(getApp().formatDayMonthAt(day.timestamp, timezone));
        ImageView iv = (ImageView)findViewById(R.id.daily_curicon);
        // Drawable names are "i" followed by the condition's icon code, so an icon code X is
        // looked up as drawable iX.
        String iconName = "i" + day.weather.currentCondition.getIcon();
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable in this package has that name, and
        // getDrawable(0) then throws Resources.NotFoundException.
        Drawable ico = res.getDrawable(res.getIdentifier(iconName, "drawable", getPackageName()));
        iv.setImageDrawable(ico);
        // tempUnits 0 shows the stored values with a °C suffix; any other value passes each of the
        // six values through celsiusToFahrenheit and adds °F.
        if(settings.tempUnits == 0)
        {
            dt = (TextView) findViewById(R.id.daily_lab_tempv);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.min) + "°C");
            dt = (TextView) findViewById(R.id.daily_lab_tempv2);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.max) + "°C");
            dt = (TextView) findViewById(R.id.daily_lab_etempv);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.morning) + "°C");
            dt = (TextView) findViewById(R.id.daily_lab_etemp2v);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.day) + "°C");
            dt = (TextView) findViewById(R.id.daily_lab_etemp3v);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.eve) + "°C");
            dt = (TextView) findViewById(R.id.daily_lab_etemp4v);
            dt.setText(getApp().formatWithOneDecimal(day.forecastTemp.night) + "°C");
        }
        else
        {
            dt = (TextView) findViewById(R.id.daily_lab_tempv);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.min)) + "°F");
            dt = (TextView) findViewById(R.id.daily_lab_tempv2);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.max)) + "°F");
            dt = (TextView) findViewById(R.id.daily_lab_etempv);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.morning)) + "°F");
            dt = (TextView) findViewById(R.id.daily_lab_etemp2v);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.day)) + "°F");
            dt = (TextView) findViewById(R.id.daily_lab_etemp3v);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.eve)) + "°F");
            dt = (TextView) findViewById(R.id.daily_lab_etemp4v);
            dt.setText(getApp().formatWithOneDecimal(WSApplication.celsiusToFahrenheit(day.forecastTemp.night)) + "°F");
        }
        dt = (TextView)findViewById(R.id.daily_lab_conv);
        dt.setText(day.weather.currentCondition.getDescr());
        dt = (TextView)findViewById(R.id.daily_lab_pressv);
        // pressUnits 0 shows hPa; otherwise the value is divided by 1.33322 hPa per mmHg, so 1013
        // hPa shows as 759.8 mmHg.
        if(settings.pressUnits == 0)
        {
            dt.setText(getApp().formatWithOneDecimal(day.weather.currentCondition.getPressure())+ " hPa");
        }
        else dt.setText(getApp().formatWithOneDecimal(day.weather.currentCondition.getPressure()/1.33322f) + " mmHg");
        dt = (TextView)findViewById(R.id.daily_lab_rainv);
        // sizeUnits 0 keeps millimetres; otherwise the amount is multiplied by 0.0393701 in per
        // mm, so 25.4 mm shows as 1.0 in. Snow below uses the same rule.
        if(settings.sizeUnits == 0)
        {
            // Only the first rain entry of the day is shown.
            dt.setText(getApp().formatWithOneDecimal(day.weather.rain[0].getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(0.0393701f*day.weather.rain[0].getAmmount()) + " in");
        dt = (TextView)findViewById(R.id.daily_lab_snowv);
        if(settings.sizeUnits == 0)
        {
            dt.setText(getApp().formatWithOneDecimal(day.weather.snow.getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(0.0393701f*day.weather.snow.getAmmount()) + " in");
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Builds a smart-banner AdView, inserts it at index 0 of adContainer and starts loading it.
     * When is_nonPersonalized is true, the request carries an "npa"="1" extras bundle for the
     * AdMob adapter. The adRequest, adSize and adView fields are replaced with the new objects.
     */
    protected void loadAd(boolean is_nonPersonalized)
    {
        AdRequest.Builder builder = new AdRequest
                .Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("364EB9C0B351F09D918191CB8FE6975F")
                .addTestDevice("CB6B13B945E24D81BF4A84F09AE106C0")
                .addTestDevice("364EB9C0B351F09D918191CB8FE6975F")
                .addTestDevice("C3135B127FC0A1C961134118FBA288B1");
        if(is_nonPersonalized)
        {
            // ask AdMob for non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.e("ADS","NPA");
        }
        else Log.e("ADS","PA");

        adRequest = builder.build();
        adSize = AdSize.SMART_BANNER;
        adView = new AdView(WSDailyActivity.this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Relays out the container once the banner has content, so it resizes around the
                // loaded ad.
                adContainer.requestLayout();
            }
        });
        adContainer.addView(adView,0);
        adView.loadAd(adRequest);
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

    /**
     * Builds the request like loadAd but swaps the banner. The child at index 0 is cast to AdView,
     * destroyed and removed, and the new view is inserted there. This relies on loadAd having
     * placed an AdView at index 0 first.
     */
    private void reloadAd(boolean is_nonPersonalized)
    {
        AdRequest.Builder builder = new AdRequest
                .Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("364EB9C0B351F09D918191CB8FE6975F")
                .addTestDevice("CB6B13B945E24D81BF4A84F09AE106C0")
                .addTestDevice("364EB9C0B351F09D918191CB8FE6975F")
                .addTestDevice("C3135B127FC0A1C961134118FBA288B1");
        if(is_nonPersonalized)
        {
            // ask AdMob for non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.e("ADS","NPA");
        }
        else Log.e("ADS","PA");

        adRequest = builder.build();
        adSize = AdSize.SMART_BANNER;
        adView = new AdView(WSDailyActivity.this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                adContainer.requestLayout();
            }
        });
        ((AdView) adContainer.getChildAt(0)).destroy();
        adContainer.removeViewAt(0);
        adContainer.addView(adView,0);
        adView.loadAd(adRequest);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language on top of the new configuration so resources keep the
        // chosen locale.
        if(settings != null)
        {
            if (settings.languageIndex != 0)
                applyLocale(LanguageCodes.LANGUAGE_CODES[settings.languageIndex]);
            else applyDefaultLocale();
        }
        // The consent check is repeated, so the replacement banner follows the answers stored at
        // this moment.
        if(consentHelper.getPreferences().isUnderAge() || !consentHelper.isConsentItemAgreed("ADMOB"))
        {
            reloadAd(true);
        }
        else reloadAd(false);
    }
}
