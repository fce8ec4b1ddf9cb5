/*
 * Holds app-wide state and helpers for the weather app. It keeps one lazily created analytics
 * tracker per TrackerId, a reference to the main activity, a typeface loaded once from assets, and
 * number formatters built in onCreate. Most methods format a timestamp, either now or a Unix time
 * in seconds. The zone-aware variants take a string that is either a numeric offset in seconds or
 * a time zone id; parseOffset decides which. They add the offset to the epoch millis and format in
 * GMT, so the GMT wall clock reads as local time in the target zone.
 */
package net.garvilia.app.weatherstation;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class WSApplication extends Application {

    public enum TrackerId{APP_TRACKER}
    /**
     * Cache of trackers keyed by id; it is read and filled only inside the synchronized
     * getTracker.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
    /**
     * Builds a tracker from the XML config on the first request for an id, then returns the cached
     * one. Automatic activity reports are enabled only on Ice Cream Sandwich (API 14) and later.
     */
    synchronized Tracker getTracker(TrackerId trackerId) {
        if(!trackers.containsKey(trackerId))
        {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                googleAnalytics.enableAutoActivityReports(this);
            Tracker appTracker = googleAnalytics.newTracker(R.xml.ws_tracking);
            trackers.put(trackerId, appTracker);
        }
        return trackers.get(trackerId);
    }
    /**
     * "xx" marks the language as unset; onCreate replaces it with the device language, such as
     * "en", only while it still holds "xx".
     */
    public static String language = "xx";
    // The main activity, set by its MainFragment
    protected WeatherStation weatherStation = null;
    public void setWeatherStation(WeatherStation station){
        this.weatherStation = station;
    }
    protected Typeface typeface = null;
    protected DecimalFormat oneDecimalFormat = null;
    protected DecimalFormat wholeFormat = null;
    protected DecimalFormat twoDecimalFormat = null;
    // Returns the offset in seconds, or -666 when the string is not a number (e.g. a time zone id)
    private long parseOffset(String offsetString){
        // Sentinel returned when the string does not parse as a long. Callers compare against it
        // to choose the time-zone-id path.
        long offset = -666;
        try
        {
            // "3600" yields 3600; "Europe/Paris" throws, and the catch leaves -666.
            offset = Long.valueOf(offsetString);
        }
        catch ( Exception e)
        {

        }
        return offset;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        // Turns on the app-wide analytics opt-out flag at startup if it is not already set.
        if (!googleAnalytics.getAppOptOut())
        {
            googleAnalytics.setAppOptOut(true);
        }
        if ( language.equals("xx") )
            language = Locale.getDefault().getLanguage();
        // "0.#" keeps at most one decimal and drops a trailing zero, so 3.14 gives "3.1" and 3.0
        // gives "3". The formatWith methods dereference these fields, so they must run after
        // onCreate.
        oneDecimalFormat = new DecimalFormat("0.#");
        wholeFormat = new DecimalFormat("0");
        twoDecimalFormat = new DecimalFormat("0.##");
    }

    public String currentDateTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy - HH:mm");
        // Formats the current instant on the device's own clock, unlike the InZone variants below.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    public String currentDateTime12h(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy - h:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    public String currentTimeAndDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Formats current time and date as seen in another zone. With offset "3600" and 12:00 GMT now,
     * it adds 3,600,000 ms and the GMT formatter prints "13:00 - ...".
     */
    public String formatDateTimeInZone(String offset){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String datetime;
        long offsetLong = this.parseOffset(offset);
        // For a zone id, getOffset is taken at the current instant, so daylight saving in effect
        // now is included.
        if(offsetLong == -666)
            datetime = sdf.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(offset).getOffset(System.currentTimeMillis())));
        else
            datetime = sdf.format(new Date(System.currentTimeMillis() + offsetLong * 1000));
        return datetime;
    }
    public String currentDateTimeWithAmPm(){
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Same offset-or-zone scheme as formatDateTimeInZone, printing only the date.
     */
    public String formatDateInZone(String offset){
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date;
        long offsetLong = this.parseOffset(offset);
        if(offsetLong == -666)
            date = sdf.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(offset).getOffset(System.currentTimeMillis())));
        else
            date = sdf.format(new Date(System.currentTimeMillis() + offsetLong * 1000));
        return date;
    }
    /**
     * Same scheme, printing a 24-hour "HH:mm" time.
     */
    public String formatTimeInZone(String offset){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time;
        long offsetLong = this.parseOffset(offset);
        if(offsetLong == -666)
            time = sdf.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(offset).getOffset(System.currentTimeMillis())));
        else
            time = sdf.format(new Date(System.currentTimeMillis() + offsetLong * 1000));
        return time;
    }
    /**
     * Same scheme with an unpadded 12-hour hour and AM/PM marker.
     */
    public String format12hTimeInZone(String offset){
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time;
        long offsetLong = this.parseOffset(offset);
        if(offsetLong == -666)
            time = sdf.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(offset).getOffset(System.currentTimeMillis())));
        else
            time = sdf.format(new Date(System.currentTimeMillis() + offsetLong * 1000));
        return time;
    }
    /**
     * Same scheme with a 12-hour time before the date.
     */
    public String formatDateTime12hInZone(String offset){
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String datetime;
        long offsetLong = this.parseOffset(offset);
        if(offsetLong == -666)
            datetime = sdf.format(new Date(System.currentTimeMillis() + TimeZone.getTimeZone(offset).getOffset(System.currentTimeMillis())));
        else
            datetime = sdf.format(new Date(System.currentTimeMillis() + offsetLong * 1000));
        return datetime;
    }
    /**
     * unixDate is in seconds and is multiplied by 1000 for Date. The result uses the device's
     * default zone.
     */
    public String formatDateTime(long unixDate){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    public String formatDateTime12h(long unixDate){
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a - dd, MMM yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    public String formatTime(long unixDate){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    /**
     * Shifts a given instant rather than now. For a zone id, the offset is looked up at that
     * instant, so daylight saving at that moment applies. Example: unixDate 7200 with dstZone
     * "-3600" gives 7,200,000 − 3,600,000 = 3,600,000 ms, printed in GMT as "01:00".
     */
    public String formatTimeAt(long unixDate, String dstZone){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time;
        long offsetLong = this.parseOffset(dstZone);
        if(offsetLong == -666)
            time = sdf.format(new Date(unixDate * 1000 + TimeZone.getTimeZone(dstZone).getOffset(unixDate * 1000)));
        else
            time = sdf.format(new Date(unixDate * 1000 + offsetLong * 1000));
        return time;
    }
    /**
     * "hh a" prints a zero-padded 12-hour hour with its marker, for example "03 PM".
     */
    public String formatHour12(long unixDate){
        SimpleDateFormat sdf = new SimpleDateFormat("hh a");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    /**
     * Hour-only form of formatTimeAt's offset-or-zone shift.
     */
    public String formatHour12At(long unixDate, String dstZone){
        SimpleDateFormat sdf = new SimpleDateFormat("hh a");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String hour;
        long offsetLong = this.parseOffset(dstZone);
        if(offsetLong == -666)
            hour = sdf.format(new Date(unixDate * 1000 + TimeZone.getTimeZone(dstZone).getOffset(unixDate * 1000)));
        else
            hour = sdf.format(new Date(unixDate * 1000 + offsetLong * 1000));
        return hour;
    }
    /**
     * Uses "hh", so hours are zero-padded ("03:05 PM"), unlike format12hTimeInZone's "h:mm a".
     */
    public String format12hTimeAt(long unixDate, String dstZone){
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time;
        long offsetLong = this.parseOffset(dstZone);
        if(offsetLong == -666)
            time = sdf.format(new Date(unixDate * 1000 + TimeZone.getTimeZone(dstZone).getOffset(unixDate * 1000)));
        else
            time = sdf.format(new Date(unixDate * 1000 + offsetLong * 1000));
        return time;
    }
    public String formatDayMonth(long unixDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    /**
     * Day and short month after the same offset-or-zone shift as formatTimeAt.
     */
    public String formatDayMonthAt(long unixDate, String dstZone){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date;
        long offsetLong = this.parseOffset(dstZone);
        if(offsetLong == -666)
            date = sdf.format(new Date(unixDate * 1000 + TimeZone.getTimeZone(dstZone).getOffset(unixDate * 1000)));
        else
            date = sdf.format(new Date(unixDate * 1000 + offsetLong * 1000));
        return date;
    }
    public String formatWeekday(long unixDate){
        // "EEE" gives the short weekday name in the default locale, for example "Mon" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixDate * 1000));
    }
    /**
     * Weekday after the offset-or-zone shift, so a late-evening GMT instant can land on the next
     * day for a positive offset.
     */
    public String formatWeekdayAt(long unixDate, String dstZone){
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String weekday;
        long offsetLong = this.parseOffset(dstZone);
        if(offsetLong == -666)
            weekday = sdf.format(new Date(unixDate * 1000 + TimeZone.getTimeZone(dstZone).getOffset(unixDate * 1000)));
        else
            weekday = sdf.format(new Date(unixDate * 1000 + offsetLong * 1000));
        return weekday;
    }
    /**
     * Uses the whole-number format when the value has no fractional part. The cast truncates
     * toward zero, so -2.5 gives residual -0.5 and keeps "0.##" output. Example: 5.0 gives "5" and
     * 5.25 gives "5.25".
     */
    public String formatWithTwoDecimals(float value){
        String ret =  twoDecimalFormat.format( value );
        int truncated =  (int) value;
        float residual = value - truncated;
        if ( residual == 0 )
        {
            ret = wholeFormat.format(value);
        }
        return(ret);
    }
    /**
     * Same rule with one decimal: 7.0 gives "7" and 7.46 gives "7.5".
     */
    public String formatWithOneDecimal(float value){
        String ret =  oneDecimalFormat.format( value );
        int truncated =  (int) value;
        float residual = value - truncated;
        if ( residual == 0 )
        {
            ret = wholeFormat.format(value);
        }
        return(ret);
    }
    /**
     * Returns null until loadTypeface has been called.
     */
    public Typeface getTypeface(){
        return(typeface);
    }
    /**
     * Loads the asset font only on the first call. Later calls keep the existing Typeface,
     * whatever context they pass.
     */
    public void loadTypeface(Context context){
        if (this.typeface == null)
        {
            this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ds_digib.ttf");
        }
    }
    /**
     * The argument is in Celsius: 20 gives 20 × 9 / 5 + 32 = 68.
     */
    public static float celsiusToFahrenheit(float fTmp){
        return(fTmp * 9 / 5F) + 32;
    }
    /**
     * 10 m/s gives 22.3694 mph.
     */
    public static float metersPerSecondToMph(float fVal){
        return(fVal * 2.23694f);
    }
    /**
     * 10 m/s gives 36 km/h.
     */
    public static float metersPerSecondToKmh(float fVal){
        return(fVal * 3.6f);
    }
    /**
     * 10 m/s gives about 19.44 knots.
     */
    public static float metersPerSecondToKnots(float fVal){
        return(fVal * 1.94384f);
    }
    /**
     * 100 m gives 328.084 ft.
     */
    public static float metersToFeet(float fMeters){
        return(fMeters * 3.28084f);
    }
}
