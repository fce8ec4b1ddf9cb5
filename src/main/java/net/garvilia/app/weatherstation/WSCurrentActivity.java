/*
 * Shows one city's stored current conditions on one screen, with a banner ad above them. onCreate
 * first loads the saved settings and applies the chosen or app-wide locale before inflating the
 * layout. It then starts a banner whose personalization depends on the consent helper, and reads
 * the city's stored JSON and timezone through the repository. Finally it fills the labels using
 * the clock and unit settings. onConfigurationChanged reapplies the locale and swaps the banner
 * that loadAd put at container index 0. onStart and onStop report visibility to analytics, and
 * onDestroy releases the current banner and the consent helper.
 */
package net.garvilia.app.weatherstation;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.lib.gdprlib.GDPRLibHelper;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

import org.json.JSONObject;

public class WSCurrentActivity extends AppCompatActivity implements View.OnClickListener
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
     * City key from the launching intent's "curCity" extra; it names both stored files read in
     * onCreate.
     */
    protected String city = null;
    protected WeatherRepository loader = null;
    protected CurrentConditionHolder parser = null;
    protected CurrentWeather weather = null;
    /**
     * Zone id used to format sunrise and sunset; set to "GMT" when no timezone file is stored for
     * the city.
     */
    protected String timezone;
    protected AppSettings settings = null;
    protected GDPRLibHelper consentHelper = null;

    protected WSApplication getApp() { return (WSApplication)getApplication(); }

    /**
     * Used when no language is picked in settings (languageIndex is 0). Falls back to the application-wide
     * language.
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
     * Lower-cases the code before building the Locale, so "DE" becomes "de". It then writes that
     * locale into the resources configuration and the JVM default, so later getString calls,
     * inflation and default-locale formatting follow it.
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

        setTitle(getString(R.string.app_current));
        setContentView(R.layout.activity_current);

        // The caller must supply this extra; a missing value would reach the repository reads
        // below as null.
        city = getIntent().getStringExtra("curCity");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adRequest = new AdRequest
                .Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C3135B127FC0A1C961134118FBA288B1")
                .build();
        // The banner goes into this container at child index 0, so it must be found before loadAd
        // runs.
        adContainer = (RelativeLayout) findViewById(R.id.testRotateLL3);
        // Non-personalized ads are requested when the user is marked under age or has not agreed
        // to the ADMOB item; only a user who is not under age and has agreed gets personalized
        // ads.
        if(consentHelper.getPreferences().isUnderAge() || !consentHelper.isConsentItemAgreed("ADMOB"))
        {
            loadAd(true);
        }
        else loadAd(false);
        loader = new WeatherRepository(WSCurrentActivity.this);
        parser = new CurrentConditionHolder();
        try
        {
            // A missing or unparsable stored file for this city ends the screen.
            parser.loadFromJson(new JSONObject(loader.readCurrentFile(city)));
        }
        catch (Exception e)
        {
            // Returning right after finish skips filling the views, which all need the parsed
            // weather.
            e.printStackTrace();
            finish();
            return;
        }
        // The converted model supplies the nested location, condition, cloud, rain and snow values
        // read below.
        weather = parser.toCurrentWeather();
        // The assignment inside the test keeps the read result; only a null read switches to
        // "GMT".
        if((timezone = loader.readTimezoneFile(city)) == null)
        {
            timezone = "GMT";
        }
        TextView dt;
        dt = (TextView)findViewById(R.id.curr_lab_sunr);
        // dateFormat 0 selects the 24-hour formatter; any other value uses the 12-hour one. The
        // same rule is applied to sunset below.
        if(settings.dateFormat == 0)
        {
            dt.setText(getApp().formatTimeAt(weather.weather.location.getSunrise(), timezone));
        }
        else dt.setText(getApp().format12hTimeAt(weather.weather.location.getSunrise(), timezone));
        dt = (TextView)findViewById(R.id.curr_lab_suns);
        if(settings.dateFormat == 0)
        {
            dt.setText(getApp().formatTimeAt(weather.weather.location.getSunset(), timezone));
        }
        else dt.setText(getApp().format12hTimeAt(weather.weather.location.getSunset(), timezone));
        dt = (TextView)findViewById(R.id.curr_lab_humv);
        dt.setText(getApp().formatWithOneDecimal(weather.weather.currentCondition.getHumidity()) +" %");
        dt = (TextView)findViewById(R.id.curr_lab_cloudv);
        dt.setText(Integer.toString(weather.weather.clouds.getPerc()) + " %");
        dt = (TextView)findViewById(R.id.curr_lab_conv);
        dt.setText(weather.weather.currentCondition.getCondition());
        dt = (TextView)findViewById(R.id.curr_lab_rainv);
        // sizeUnits 0 keeps millimetres; otherwise the amount is multiplied by 0.0393701 in per
        // mm, so 10 mm shows as 0.4 in after rounding to one decimal.
        if(settings.sizeUnits == 0)
        {
            // Only the first rain entry is shown.
            dt.setText(getApp().formatWithOneDecimal(weather.weather.rain[0].getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(weather.weather.rain[0].getAmmount()*0.0393701f) + " in");
        dt = (TextView)findViewById(R.id.curr_lab_snowv);
        if(settings.sizeUnits == 0)
        {
            dt.setText(getApp().formatWithOneDecimal(weather.weather.snow.getAmmount())+ " mm");
        }
        else dt.setText(getApp().formatWithOneDecimal(weather.weather.snow.getAmmount()*0.0393701f) + " in");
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
        adView = new AdView(WSCurrentActivity.this);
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
     * Builds the request like loadAd but replaces the banner instead of adding one. The child at
     * index 0 is cast to AdView, destroyed and removed before the new view takes its place. This
     * relies on loadAd having put an AdView at that index.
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
        adView = new AdView(WSCurrentActivity.this);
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
