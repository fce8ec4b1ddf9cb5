/*
 * Draws the home-screen weather widget for the selected city from files saved by
 * WeatherRepository, and keeps its clock ticking. onEnabled arms a one-shot minute alarm and
 * starts WSScreenService; onDisabled cancels the alarm and stops the service. Every handled
 * broadcast (the minute alarm, ACTION_UPDATE, ACTION_UPDATE_CLOCK_SRV, the refresh button) ends in
 * onUpdate. onUpdate reloads settings, the city list and the parsed current weather from storage,
 * then redraws every widget. The refreshing flag decides whether the refresh button or its
 * progress indicator is visible.
 */
package net.garvilia.app.weatherstation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.app.weatherstation.adapter.Record;
import net.garvilia.app.weatherstation.adapter.RecordList;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

import org.json.JSONObject;

public class WSWidgetProvider extends AppWidgetProvider {

    /**
     * Sent only by the refresh button's PendingIntent, which names this class explicitly.
     * Receiving it starts a forced update and shows the progress indicator.
     */
    private static final String ACTION_AUTO_SYNC = "automaticWidgetSyncButtonClick";
    public static final String ACTION_UPDATE = "net.garvilia.app.weatherstation.action.UPDATE";
    public static final String ACTION_UPDATE_CLOCK = "net.garvilia.app.weatherstation.action.UPDATE_CLOCK";
    /**
     * On receipt, refreshing is cleared before the redraw, so the refresh button replaces the
     * progress indicator.
     */
    public static final String ACTION_UPDATE_CLOCK_SRV = "net.garvilia.app.weatherstation.action.UPDATE_CLOCK_SRV";
    public static final String WIDGET_IDS_PREF_KEY = "mywidgetproviderwidgetids";
    /**
     * Rebuilt on each onUpdate from cities.txt. Its selectedIndex comes from settings.lastCity.
     */
    protected RecordList cityList = null;
    protected WeatherRepository repository = null;
    protected CurrentConditionHolder weatherParser = null;
    protected CurrentWeather currentWeather = null;
    AppSettings settings = null;
    /**
     * Either a zone id or an offset in seconds as text, read from the selected city's _tz file,
     * and "GMT" when that file is missing. It is passed to formatDate, formatTime and
     * formatTimeAmPm.
     */
    protected String timeZoneId;
    /**
     * When true, the redraw shows the progress container and hides the refresh button. Set by the
     * refresh-button broadcast; cleared by ACTION_UPDATE_CLOCK_SRV and onEnabled.
     */
    protected boolean refreshing = false;

    public CurrentConditionHolder getWeatherParser() {
        return weatherParser;
    }

    /**
     * Rebuilds the records from cities.txt, whose names are separated by "^". A city whose _ts
     * file holds exactly three "^"-separated numbers, such as "100^200^300", gets them in its
     * Record. A missing file or any other count gives a name-only Record. If cities.txt is
     * missing, the method returns before clearing and the list keeps its old contents. A
     * non-numeric field in a three-part timestamp throws NumberFormatException out of this method.
     * repository and settings must already be set, as onUpdate does first.
     */
    public void loadCityList(Context context){
        String citiesText = repository.readCitiesFile();
        if (citiesText==null) {return;}
        cityList.records.clear();
        String[] cities = citiesText.split("\\^");

        for (int i=0; i<cities.length; i++){
            String timestampText = repository.readTimestampFile(cities[i]);
            if (timestampText!=null){
                String[] results = timestampText.split("\\^");
                if (results.length==3){
                    cityList.records.add(new Record(cities[i], Long.parseLong(results[0]), Long.parseLong(results[1]), Long.parseLong(results[2])) );
                }
                else{
                    cityList.records.add(new Record(cities[i]) );
                }
            }
            else{
                cityList.records.add(new Record(cities[i]) );
            }
        }
        // selectedIndex is not range-checked here. onUpdate's try block catches an out-of-range
        // index when it reads the current file.
        cityList.selectedIndex=settings.lastCity;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        scheduleClockUpdate(context,true);
        context.startService(new Intent(context, WSScreenService.class));
        refreshing = false;
    }

    /**
     * @see android.appwidget.AppWidgetProvider#onUpdate(Context, AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All state is reloaded from "wspref" and the city files on every call, so the drawing
        // reflects what is stored now and not earlier fields.
        cityList = new RecordList();
        settings = new AppSettings();
        SharedPreferences prefs = context.getSharedPreferences("wspref", Context.MODE_PRIVATE);
        settings.loadAll(prefs);
        repository = new WeatherRepository(context);

        weatherParser = new CurrentConditionHolder();
        loadCityList(context);

        // ok turns false in several cases: the selected city's current file is missing or is not
        // valid JSON, parsing fails, or the selected index is outside the list. The widgets then
        // get only their tap target and the refresh button.
        boolean ok=true;
        try
        {
            JSONObject holder = new JSONObject(repository.readCurrentFile(cityList.records.get(cityList.selectedIndex).name));
            weatherParser.parse(holder);
        }
        catch(Exception ex){
            ok=false;
            ex.printStackTrace();
        }

        if (ok){currentWeather = weatherParser.getCurrentWeather();}

        if (ok) {
            timeZoneId = repository.readTimezoneFile(cityList.records.get(cityList.selectedIndex).name);
            if (timeZoneId==null) {timeZoneId="GMT";}
        }

        // Each widget instance gets its own RemoteViews, built from the same shared data.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ws_widget);

            if (ok){
                String lastUpd = context.getString(R.string.wid_upstr) + ": ";
                // dateFormat 0 selects the 24-hour forms; any other value selects the AM/PM forms.
                // The update time is the record's primary timestamp in seconds, shown in the
                // device's zone.
                if (settings.dateFormat == 0) {
                    views.setTextViewText(R.id.wid_updatime, lastUpd + formatUpdateTime(cityList.records.get(cityList.selectedIndex).primary, settings.languageIndex));
                }
                else{
                    views.setTextViewText(R.id.wid_updatime, lastUpd + formatUpdateTimeAmPm(cityList.records.get(cityList.selectedIndex).primary, settings.languageIndex));
                }

                // The flag asset is named after the lowercased country code, so "FR" gives
                // flags/fr.png. If that asset is missing or the country is null,
                // flags/flag_unk.png is used. If that also fails, the flag view is left unset.
                boolean loadedflag=false;
                AssetManager assetManager = context.getAssets();
                try {
                    InputStream ims = assetManager.open("flags/"+currentWeather.weather.location.getCountry().toLowerCase(Locale.ROOT)+".png");
                    Bitmap flag = BitmapFactory.decodeStream(ims);

                    views.setImageViewBitmap(R.id.wid_flag, flag);
                    ims.close();
                    loadedflag=true;
                }
                catch (Exception ioe) {
                }
                if (!loadedflag){
                    try {
                        InputStream ims = assetManager.open("flags/flag_unk.png");
                        Bitmap flag = BitmapFactory.decodeStream(ims);

                        views.setImageViewBitmap(R.id.wid_flag, flag);
                        ims.close();
                    }
                    catch (Exception ioe){
                    }
                }

                // Date and hour use the city's zone, so they show the city's local time rather
                // than the device's.
                views.setTextViewText(R.id.wid_time, formatDate(timeZoneId,settings.languageIndex)+" - "+currentWeather.weather.location.getCity());
                // The icon drawable is looked up by name: "i" plus the condition's icon code, so
                // code "10" looks for drawable i10. getIdentifier returns 0 when no such drawable
                // exists.
                views.setImageViewResource(R.id.wid_icon,context.getResources().getIdentifier("i"+currentWeather.weather.currentCondition.getIcon(),"drawable",context.getPackageName()));
                // Tapping anywhere on the widget opens the WeatherStation activity.
                views.setOnClickPendingIntent(R.id.wswlayout, PendingIntent.getActivity(context, 0, new Intent(context, WeatherStation.class), 0));

                if (settings.dateFormat==0) {
                    views.setTextViewText(R.id.wid_hour, formatTime(timeZoneId,settings.languageIndex));
                }
                else{
                    views.setTextViewText(R.id.wid_hour, formatTimeAmPm(timeZoneId,settings.languageIndex));
                }

                // Temperatures are held in Celsius. tempUnits 0 shows them as they are; any other
                // value converts to Fahrenheit first.
                if (settings.tempUnits==0){
                    views.setTextViewText(R.id.wid_temp, formatTemperature(currentWeather.weather.temperature.getTemp())+" °C");
                }
                else{
                    views.setTextViewText(R.id.wid_temp, formatTemperature(WSApplication.celsiusToFahrenheit(currentWeather.weather.temperature.getTemp()))+" °F");
                }

                if (refreshing){
                    views.setViewVisibility(R.id.wid_refrprog_cont,View.VISIBLE);
                    views.setViewVisibility(R.id.wid_refr_cont,View.INVISIBLE);
                }
                else{
                    views.setViewVisibility(R.id.wid_refrprog_cont,View.INVISIBLE);
                    views.setViewVisibility(R.id.wid_refr_cont,View.VISIBLE);
                }

                views.setTextViewText(R.id.wid_condition, currentWeather.weather.currentCondition.getDescr());
            }
            else{
                // Without weather data, the widget still opens the app on tap and shows the
                // refresh button, never the progress indicator.
                views.setOnClickPendingIntent(R.id.wswlayout, PendingIntent.getActivity(context, 0, new Intent(context, WeatherStation.class), 0));
                views.setViewVisibility(R.id.wid_refrprog_cont,View.INVISIBLE);
                views.setViewVisibility(R.id.wid_refr_cont,View.VISIBLE);
            }

            // Set outside both branches, so the refresh button works even when no weather could be
            // shown.
            views.setOnClickPendingIntent(R.id.wid_refr, createActionIntent(context, ACTION_AUTO_SYNC));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    /**
     * Targets getClass() explicitly, so the broadcast reaches this provider or a subclass and no
     * other receiver. With request code 0 and no extras, every call with the same action yields
     * the same PendingIntent.
     */
    protected PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    // Returns -666 when the value is not a number of seconds (then it is a time zone id)
    private long parseOffset(String value) {
        long l;
        try {
            l = Long.valueOf(value);
        } catch (Exception e) {
            l = -666;
        }
        return l;
    }

    /**
     * zone is either a zone id or an offset in seconds. The formatter is pinned to GMT and the
     * offset is added to now, so the output is the city's wall-clock date. "Europe/Paris" uses
     * that zone's current offset, DST included. "7200" adds two hours. An unknown id resolves to
     * GMT. languageIndex indexes LANGUAGE_CODES, and "xx" keeps the default locale.
     */
    public String formatDate(String zone, int languageIndex)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMM yyyy");
        if (!LanguageCodes.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("xx")){
            Locale locale = new Locale(LanguageCodes.LANGUAGE_CODES[languageIndex]);
            dateFormatter = new SimpleDateFormat("dd, MMM yyyy", locale);
        }

        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date="";
        long offset = parseOffset(zone);
            if (offset==-666){
                date = dateFormatter.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis())));
            }
            else{
                date = dateFormatter.format(new Date(System.currentTimeMillis() + (1000 * offset)));
            }
        return date;
    }

    /**
     * Uses the same zone handling as formatDate and produces 24-hour "HH:mm". With offset "3600"
     * at a GMT time of 10:15, it prints "11:15".
     */
    public String formatTime(String zone, int languageIndex)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
        if (!LanguageCodes.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("xx")){
            Locale locale = new Locale(LanguageCodes.LANGUAGE_CODES[languageIndex]);
            dateFormatter = new SimpleDateFormat("HH:mm", locale);
        }
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time="";
        long offset = parseOffset(zone);
        if (offset==-666){
            time = dateFormatter.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis())));
        }
        else{
            time = dateFormatter.format(new Date(System.currentTimeMillis() + (1000 * offset)));
        }
        return time;
    }

    /**
     * 12-hour form of formatTime; the AM/PM marker follows the chosen locale.
     */
    public String formatTimeAmPm(String zone, int languageIndex)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a");
        if (!LanguageCodes.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("xx")){
            Locale locale = new Locale(LanguageCodes.LANGUAGE_CODES[languageIndex]);
            dateFormatter = new SimpleDateFormat("h:mm a", locale);
        }
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time="";
        long offset = parseOffset(zone);
        if (offset==-666){
            time = dateFormatter.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis())));
        }
        else{
            time = dateFormatter.format(new Date(System.currentTimeMillis() + (1000 * offset)));
        }
        return time;
    }

    /**
     * Shows at most one decimal place, rounded: 21.46 gives "21.5". Values with no fractional part
     * use the integer pattern: 21.0 gives "21".
     */
    public String formatTemperature(float val)
    {
        DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
        DecimalFormat wholeFormat = new DecimalFormat("0");
        String text = oneDecimalFormat.format(val);
        if (val-(int)val==0) text = wholeFormat.format(val);
        return text;
    }

    /**
     * Arms a one-shot alarm about half a second past the next minute boundary, so the minute has
     * already changed when the clock is redrawn. At 12:00:45, secondsLeft = 15 and it fires after roughly
     * 15.5 s. At second 0 it waits a full minute. The ACTION_UPDATE_CLOCK handler re-arms it.
     * Cancel works because the PendingIntent is rebuilt with the same action and request code.
     */
    public static void scheduleClockUpdate(Context c, boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        // Carries only the action. onReceive matches ACTION_UPDATE_CLOCK to redraw and re-arm.
        PendingIntent pIntent = PendingIntent.getBroadcast(
                c,
                0,
                new Intent(ACTION_UPDATE_CLOCK),
                0);

        if (enabled) {
            Calendar now = Calendar.getInstance();

            int secondsLeft = 60-now.get(Calendar.SECOND);

            // Up to Android 4.3, set() fires at the requested time. From 4.4, set() may be batched
            // and delayed, so setExact keeps the clock on the minute. ELAPSED_REALTIME does not
            // wake the device; an alarm that falls due is delivered once it wakes.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + secondsLeft*1000 + 501, pIntent);
            }
            else{
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + secondsLeft*1000 + 501, pIntent);
            }

            // Redraws at once instead of waiting for the first alarm.
            Intent updNowIntent = new Intent();
            updNowIntent.setAction(ACTION_UPDATE);
            c.sendBroadcast(updNowIntent);

        } else {
            alarmManager.cancel(pIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, such as APPWIDGET_UPDATE into onUpdate,
        // before the custom actions are checked.
        super.onReceive(context, intent);

        // Asks WSUpdateService for a forced update, then redraws at once with refreshing set so
        // the progress indicator shows. Returning skips the other action checks.
        if (ACTION_AUTO_SYNC.equals(intent.getAction())) {
            WSUpdateService.startForcedUpdate(context);
            refreshing = true;

            ComponentName widgetComp = new ComponentName(
                    context,
                    WSWidgetProvider.class);

            AppWidgetManager wm = AppWidgetManager.getInstance(context);

            onUpdate(
                    context,
                    wm,
                    wm.getAppWidgetIds(widgetComp));
            return;
        }

        // A plain redraw with no state change.
        if (intent.getAction().equals(ACTION_UPDATE)) {
            // Retrieve the widget ids.

            ComponentName widgetComp = new ComponentName(
                    context,
                    WSWidgetProvider.class);

            AppWidgetManager wm = AppWidgetManager.getInstance(context);

            onUpdate(
                    context,
                    wm,
                    wm.getAppWidgetIds(widgetComp));
        }

        if (intent.getAction().equals(ACTION_UPDATE_CLOCK_SRV)) {
            // Retrieve the widget ids.
            refreshing = false;

            ComponentName widgetComp = new ComponentName(
                    context,
                    WSWidgetProvider.class);

            AppWidgetManager wm = AppWidgetManager.getInstance(context);

            onUpdate(
                    context,
                    wm,
                    wm.getAppWidgetIds(widgetComp));
        }

        // Re-arms the next minute alarm before redrawing, which keeps the one-shot alarm chained
        // from tick to tick. scheduleClockUpdate also broadcasts ACTION_UPDATE, so a second redraw
        // follows.
        if (intent.getAction().equals(ACTION_UPDATE_CLOCK)) { // Make sure this intent has been sent by the one minute alarm manager.
            // Retrieve the widget ids.
            scheduleClockUpdate(context, true);

            ComponentName widgetComp = new ComponentName(
                    context,
                    WSWidgetProvider.class);

            AppWidgetManager wm = AppWidgetManager.getInstance(context);

            onUpdate(
                    context,
                    wm,
                    wm.getAppWidgetIds(widgetComp));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        scheduleClockUpdate(context,false);
        context.stopService(new Intent(context, WSScreenService.class));
    }

    /**
     * Formats a Unix time in seconds, multiplied by 1000 for Date, in the device's default zone.
     * The clock methods use the city's zone instead. Locale selection matches formatDate.
     */
    public String formatUpdateTime(long timestamp, int languageIndex)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm - dd, MMM yyyy");
        if (!LanguageCodes.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("xx")){
            Locale locale = new Locale(LanguageCodes.LANGUAGE_CODES[languageIndex]);
            dateFormatter = new SimpleDateFormat("HH:mm - dd, MMM yyyy", locale);
        }
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(new Date(timestamp*1000));
    }

    /**
     * 12-hour form of formatUpdateTime.
     */
    public String formatUpdateTimeAmPm(long timestamp, int languageIndex)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a - dd, MMM yyyy");
        if (!LanguageCodes.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("xx")){
            Locale locale = new Locale(LanguageCodes.LANGUAGE_CODES[languageIndex]);
            dateFormatter = new SimpleDateFormat("h:mm a - dd, MMM yyyy", locale);
        }
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(new Date(timestamp*1000));
    }
}
