/*
 * Refreshes the stored weather data of each saved location in the background while holding a
 * partial wake lock. The static start methods take a shared, reference-counted wake lock and start
 * the service. onStartCommand then reloads the settings, the location list and each location's
 * saved timestamps, and hands the lock to a poller thread. The thread walks the locations in list
 * order and skips fresh ones unless the start was forced. For each location it issues current,
 * hourly and daily requests plus a time-zone lookup, and it moves on only after all four result
 * slots have reported. Results are written to per-location files through the repository, and at
 * the end the thread broadcasts a clock update to any placed widgets and a request-processed
 * notice.
 */
package net.garvilia.app.weatherstation;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Locale;

import net.garvilia.app.weatherstation.adapter.Record;
import net.garvilia.app.weatherstation.adapter.RecordList;
import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.app.weatherstation.snapshot.DayForecastSnapshot;
import net.garvilia.app.weatherstation.snapshot.HourForecastSnapshot;
import net.garvilia.app.weatherstation.wakeful.WakefulThread;
import net.garvilia.lib.weatherlib.WeatherClient;
import net.garvilia.lib.weatherlib.WeatherConfig;
import net.garvilia.lib.weatherlib.exception.WeatherLibException;
import net.garvilia.lib.weatherlib.exception.WeatherProviderInstantiationException;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.lib.weatherlib.model.WeatherForecast;
import net.garvilia.lib.weatherlib.model.WeatherHourForecast;
import net.garvilia.lib.weatherlib.provider.openweathermap.OpenweathermapProviderType;
import net.garvilia.lib.weatherlib.request.WeatherRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WSUpdateService extends Service {
  /**
   * Action of the broadcast sent from the poller's notifyFinished, so listeners hear of it once a
   * poll ends.
   */
  public static final String REQUEST_PROCESSED_ACTION = "net.garvilia.app.weatherstation.WSUpdateService.REQUEST_PROCESSED";
  private static final String TAG = "net.garvilia.app.weatherstation.WSUpdateService";
  private static final int TIMEOUT_MS = 120000;
  /**
   * Milliseconds before the posted timeout calls quit; with 20000, a poll still waiting on replies
   * after 20 s is ended.
   */
  private static int pollDelayMs = 20000;
  /**
   * Set anew on every start command from the presence of the FORCED extra; when true, every
   * staleness check passes, so all locations are fetched.
   */
  protected boolean forced;
  /**
   * False when the repository returned no cities file; the poller then quits at once.
   */
  protected boolean hasStoredLocations;
  private WeatherClient weatherClient;
  // STORAGE SERVICES
  protected WeatherRepository storage = null;
  /**
   * Rebuilt on every start command; record order follows the order of names in the cities file,
   * and the poller's index walks it.
   */
  protected RecordList locations = null;
  /**
   * One lock shared by all starts of the service and created lazily; because it is reference
   * counted, each acquire needs its own release before the CPU may sleep.
   */
  private static volatile PowerManager.WakeLock wakeLock;

  /**
   * Synchronized so two callers can't both see null and create separate locks; it only creates the
   * lock and never acquires it.
   */
  private static synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
    if (wakeLock == null) {
      PowerManager mgr =
          (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

      wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      wakeLock.setReferenceCounted(true);
    }

    return (wakeLock);
  }

  /**
   * A null active network counts as offline, as does one that is present but not connected.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();

    if (netInfo != null && netInfo.isConnected()) {
      return true;
    }

    return false;
  }

  /**
   * Takes one wake-lock reference before starting the service, so the device stays awake until the
   * service takes over. Only the presence of the FORCED extra is checked later, not its value.
   */
  public static void startForcedUpdate(Context context) {
    PowerManager.WakeLock lock = acquireWakeLock(context.getApplicationContext());
    lock.acquire();

    Intent intent = new Intent(context, WSUpdateService.class);
    intent.putExtra("FORCED", true);

    context.startService(intent);
  }

  /**
   * Same as startForcedUpdate without the extra, so locations updated within syncDelay seconds are
   * skipped.
   */
  public static void startUpdate(Context context) {
    PowerManager.WakeLock lock = acquireWakeLock(context.getApplicationContext());
    lock.acquire();
    Intent intent = new Intent(context, WSUpdateService.class);
    context.startService(intent);
  }

  /**
   * Ages are in seconds: current milliseconds divided by 1000, minus the record's getMinimum
   * value, compared with syncDelay. With syncDelay 3600 and now 10000, a record at 6000 is 4000 s
   * old and stale; one at 7000 is not. An empty list gives false unless forced.
   */
  private boolean anyLocationStale() {
    if(forced) {
      return true;
    }

    for(int i=0;i<locations.records.size();i++) {
      long lastUpdateOnLocation = locations.records.get(i).getMinimum();

      if(System.currentTimeMillis() / 1000L - lastUpdateOnLocation > settings.syncDelay) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same test as anyLocationStale but only for the record at selectedIndex, which must be a valid
   * index into the list.
   */
  private boolean isCurrentLocationStale() {
    if(forced) {
      return true;
    }

    long lastUpdateOnLocation = locations.records.get(locations.selectedIndex).getMinimum();

    return System.currentTimeMillis() / 1000L - lastUpdateOnLocation > settings.syncDelay;
  }

  /**
   * Loaded from the wspref preferences on each start command; the poller reads syncDelay and
   * languageIndex from it.
   */
  AppSettings settings = null;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The lock is acquired again when nothing holds it, or when the system redelivers the intent
    // after a kill, so the poller gets a held reference in those cases too.
    PowerManager.WakeLock lock = acquireWakeLock(getApplicationContext());
    if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
      lock.acquire();
    }

    if (intent.hasExtra("FORCED")) {
      forced = true;
    } else {
      forced = false;
    }

    storage = new WeatherRepository(this.getApplicationContext());
    settings = new AppSettings();
    locations = new RecordList();
    SharedPreferences prefs = this.getSharedPreferences("wspref", MODE_PRIVATE);
    settings.loadAll(prefs);

    // A null result means no cities are saved; locations stays empty and the poller quits without
    // sending requests.
    String locationsData = storage.readCitiesFile();

    hasStoredLocations = (locationsData != null);

    if(locationsData != null) {
      locations.records.clear();

      // Names are separated by '^', so a name that contains that character would be split in two.
      String[] citiesData = locationsData.split("\\^");
      for(int i=0;i<citiesData.length;i++) {
        String timestamps = storage.readTimestampFile(citiesData[i]);
        if(timestamps != null) {
          // A timestamp file holds three '^'-separated numbers, passed in order to the Record
          // constructor. Any other count, or no file at all, gives a record built from the name
          // alone. A non-numeric part makes Long.parseLong throw out of this method.
          String[] dateTimes = timestamps.split("\\^");
          if(dateTimes.length == 3) {
            locations.records.add(new Record(citiesData[i],
                Long.parseLong(dateTimes[0]), Long.parseLong(dateTimes[1]), Long.parseLong(dateTimes[2])));
          } else {
            locations.records.add(new Record(citiesData[i]));
          }
        } else {
          locations.records.add(new Record(citiesData[i]));
        }
      }

      SharedPreferences pref = this.getSharedPreferences("wspref", MODE_PRIVATE);
      settings.loadLastCity(pref);
      // Restores the previously selected location from the saved lastCity value.
      locations.selectedIndex = settings.lastCity;
    }

    // The thread receives the reference acquired above or by one of the static start methods.
    new LocationPollerThread(lock).start();

    // START_REDELIVER_INTENT (3) already contains the bit of START_STICKY (1), so the result
    // equals START_REDELIVER_INTENT. After a kill, the system restarts the service and redelivers
    // this intent with START_FLAG_REDELIVERY set.
    return Service.START_REDELIVER_INTENT | Service.START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; work is started only through startService.
    return null;
  }

  /**
   * Polls the locations one at a time and also serves as the callback for the repository's
   * time-zone lookups. For each location it counts four reports in resultCount, one per slot, and
   * moves on when the count reaches four, whether the reports were successes or failures.
   */
  private class LocationPollerThread extends WakefulThread implements ResultCallback {
    protected String country;
    protected CurrentConditionHolder currentHolder = null;
    protected DayForecastSnapshot forecastHolder = null;
    protected HourForecastSnapshot hourForecastHolder = null;
    protected int resultCount = 0;
    /**
     * Holds 1 for a slot that succeeded and 0 otherwise; progress is driven by resultCount alone.
     */
    protected int resultFlags[] = null;
    private Runnable timeoutRunnable = null;
    /**
     * Created in the constructor, which runs from onStartCommand, so the handler uses that
     * thread's looper rather than the poller's own.
     */
    private Handler handler = new Handler();

    LocationPollerThread(PowerManager.WakeLock wakeLock) {
      super(wakeLock, "LocationPoller-PollerThread");
      resultCount = 0;
      resultFlags = new int[4];
      resultFlags[0] = resultFlags[1] = resultFlags[2] = resultFlags[3] = 0;
      currentHolder = new CurrentConditionHolder();
      forecastHolder = new DayForecastSnapshot();
      hourForecastHolder = new HourForecastSnapshot();
    }

    public CurrentConditionHolder getCurrentHolder() {
      return currentHolder;
    }

    public DayForecastSnapshot getForecastHolder() {
      return forecastHolder;
    }

    public HourForecastSnapshot getHourForecastHolder() {
      return hourForecastHolder;
    }

    /**
     * Called at the start of each location so counts from the previous one don't carry over.
     */
    private void resetResults() {
      resultCount = 0;
      resultFlags[0] = resultFlags[1] = resultFlags[2] = resultFlags[3] = 0;
    }

    /**
     * A slot reported twice still counts twice, so the fourth report of any kind triggers
     * saveAndAdvance.
     */
    public void markSucceeded(int index) {
      resultFlags[index] = 1;
      resultCount++;

      if(resultCount == 4) saveAndAdvance();
    }

    public void markFailed(int index) {
      resultFlags[index] = 0;
      resultCount++;

      if(resultCount == 4) saveAndAdvance();
    }

    /**
     * Skips a location without writing its timestamp file, then requests the next one, or quits
     * after the last.
     */
    private void nextLocation() {
      index++;
      if(index >= locations.records.size()) {
        quit();
      } else {
        requestWeather();
      }
    }

    /**
     * Persists the timestamps set by the success callbacks; a failed slot leaves its field
     * unchanged, so the saved file keeps the older time.
     */
    private void saveAndAdvance() {
      storage.writeTimestampFile(locations.records.get(index).name, locations.records.get(index).serialize());

      index++;
      if(index >= locations.records.size()) {
        quit();
      } else {
        requestWeather();
      }
    }

    /**
     * Writes the selected record's timestamps and ends the poll instead of advancing.
     */
    private void saveCurrentLocation() {
      storage.writeTimestampFile(locations.records.get(locations.selectedIndex).name, locations.records.get(locations.selectedIndex).serialize());

      quit();
    }

    @Override
    protected void pollLocations() {
      // The timeout ends the poll even while requests are still outstanding.
      timeoutRunnable = new Runnable() {
        @Override
        public void run() {
          quit();
        }
      };

      if(!hasStoredLocations) {
        quit();
        return;
      }

      if(!anyLocationStale()) {
        quit();
        return;
      }

      if(!isNetworkAvailable()) {
        quit();
        return;
      }

      // Posted only once the poll is sure to make requests.
      handler.postDelayed(timeoutRunnable, pollDelayMs);

      WeatherClient.ClientBuilder builder = new WeatherClient.ClientBuilder();
      WeatherConfig config = new WeatherConfig();
      config.ApiKey = "YOUR_OPENWEATHERMAP_API_KEY";
      config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
      // Metric units and seven forecast days apply to every request of this poll.
      config.numDays = 7;
      // A nonzero languageIndex picks an entry of LANGUAGE_CODES. At 0 the device language is matched
      // case-insensitively, and when no entry matches, config.lang is left as it is.
      if(settings.languageIndex != 0) {
        config.lang = LanguageCodes.LANGUAGE_CODES[settings.languageIndex];
      } else {
        String defaultLanguageCode = Locale.getDefault().getLanguage();

        // When several entries match, the last match wins.
        for (int si = 0; si < LanguageCodes.LANGUAGE_CODES.length; si++) {
          if (defaultLanguageCode.equalsIgnoreCase(LanguageCodes.LANGUAGE_CODES[si])) {
            config.lang = LanguageCodes.LANGUAGE_CODES[si];
          }
        }
      }

      try {
        // The client is rebuilt on every poll from the config above, with HTTP going through
        // StationHttpClient.
        weatherClient = builder
            .attach(WSUpdateService.this)
            .provider(new OpenweathermapProviderType())
            .httpClient(StationHttpClient.class)
            .config(config)
            .build();
      } catch (WeatherProviderInstantiationException e) {
        e.printStackTrace();
      }

      // Every poll starts from the first record.
      index = 0;
      requestWeather();
    }

    private int index = 0;

    /**
     * Issues three requests for the record at index; their callbacks produce four reports, with
     * the time-zone slot reported through the current-conditions callback. Unless forced, a
     * younger record is skipped: with syncDelay 3600, age 3000 goes to nextLocation, while age
     * exactly 3600 is fetched because the test is strict.
     */
    public void requestWeather() {
      resetResults();
      if(!forced) {
        long lastUpdateOnLocation = locations.records.get(index).getMinimum();

        if(System.currentTimeMillis() / 1000L - lastUpdateOnLocation < settings.syncDelay) {
          nextLocation();
          return;
        }
      }

      // On success the daily snapshot goes to the location's daily file, and its tertiary time is
      // set in seconds.
      weatherClient.getForecastWeather(new WeatherRequest(locations.records.get(index).name), new WeatherClient.ForecastWeatherEventListener() {
        @Override
        public void onWeatherError(WeatherLibException wle) {
          markFailed(CITY_FORECAST);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_FORECAST);
        }

        @Override
        public void onWeatherRetrieved(WeatherForecast forecast) {
          getForecastHolder().loadFromForecast(forecast);
          storage.writeDailyFile(locations.records.get(index).name, getForecastHolder().toJson().toString());
          locations.records.get(index).tertiary = System.currentTimeMillis() / 1000L;
          markSucceeded(CITY_FORECAST);
        }
      });
      // Hourly results go to the hourly file and set the secondary time.
      weatherClient.getHourForecastWeather(new WeatherRequest(locations.records.get(index).name), new WeatherClient.HourForecastWeatherEventListener() {
        @Override
        public void onWeatherError(WeatherLibException wle) {
          markFailed(CITY_HOUR_FORECAST);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_HOUR_FORECAST);
        }

        @Override
        public void onWeatherRetrieved(WeatherHourForecast forecast) {
          getHourForecastHolder().loadFromForecast(forecast);
          storage.writeHourlyFile(locations.records.get(index).name, getHourForecastHolder().toJson().toString());
          locations.records.get(index).secondary = System.currentTimeMillis() / 1000L;
          markSucceeded(CITY_HOUR_FORECAST);
        }
      });
      // Current conditions set the primary time and supply the country and coordinates for the
      // time-zone step.
      weatherClient.getCurrentCondition(new WeatherRequest(locations.records.get(index).name), new WeatherClient.WeatherEventListener() {
        @Override
        public void onWeatherRetrieved(CurrentWeather currentWeather) {
          // Read later by onSuccess to choose which reply field is stored as the time zone.
          country = currentWeather.weather.location.getCountry();
          getCurrentHolder().loadFromWeather(currentWeather);
          // The location slot is reported through this call, or with a failure below, so it
          // depends on current conditions arriving first.
          fetchLocation(currentWeather.weather.location.getLatitude(), currentWeather.weather.location.getLongitude());
          storage.writeCurrentFile(locations.records.get(index).name, getCurrentHolder().toJson().toString());
          locations.records.get(index).primary = System.currentTimeMillis() / 1000L;
          markSucceeded(CITY_CURRENT);
        }

        // Without current conditions there is no position to look up, so the location slot
        // reports its failure too.
        @Override
        public void onWeatherError(WeatherLibException wle) {
          wle.printStackTrace();
          markFailed(CITY_CURRENT);
          markFailed(CITY_LOCATION);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_CURRENT);
          markFailed(CITY_LOCATION);
        }
      });
    }

    /**
     * Sends the same three requests as requestWeather for the record at selectedIndex, with no
     * staleness check. Here the current slot is marked before fetchLocation, while fetchLocation
     * and the time-zone callbacks still use index.
     */
    public void requestCurrentWeather() {
      resetResults();
      weatherClient.getForecastWeather(new WeatherRequest(locations.records.get(locations.selectedIndex).name), new WeatherClient.ForecastWeatherEventListener() {
        @Override
        public void onWeatherError(WeatherLibException wle) {
          markFailed(CITY_FORECAST);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_FORECAST);
        }

        @Override
        public void onWeatherRetrieved(WeatherForecast forecast) {
          getForecastHolder().loadFromForecast(forecast);
          storage.writeDailyFile(locations.records.get(locations.selectedIndex).name, getForecastHolder().toJson().toString());
          locations.records.get(locations.selectedIndex).tertiary = System.currentTimeMillis() / 1000L;
          markSucceeded(CITY_FORECAST);
        }
      });
      weatherClient.getHourForecastWeather(new WeatherRequest(locations.records.get(locations.selectedIndex).name), new WeatherClient.HourForecastWeatherEventListener() {
        @Override
        public void onWeatherError(WeatherLibException wle) {
          markFailed(CITY_HOUR_FORECAST);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_HOUR_FORECAST);
        }

        @Override
        public void onWeatherRetrieved(WeatherHourForecast forecast) {
          getHourForecastHolder().loadFromForecast(forecast);
          storage.writeHourlyFile(locations.records.get(locations.selectedIndex).name, getHourForecastHolder().toJson().toString());
          locations.records.get(locations.selectedIndex).secondary = System.currentTimeMillis() / 1000L;
          markSucceeded(CITY_HOUR_FORECAST);
        }
      });
      weatherClient.getCurrentCondition(new WeatherRequest(locations.records.get(locations.selectedIndex).name), new WeatherClient.WeatherEventListener() {
        @Override
        public void onWeatherRetrieved(CurrentWeather currentWeather) {
          country = currentWeather.weather.location.getCountry();
          getCurrentHolder().loadFromWeather(currentWeather);
          markSucceeded(CITY_CURRENT);
          fetchLocation(currentWeather.weather.location.getLatitude(), currentWeather.weather.location.getLongitude());
          storage.writeCurrentFile(locations.records.get(locations.selectedIndex).name, getCurrentHolder().toJson().toString());
          locations.records.get(locations.selectedIndex).primary = System.currentTimeMillis() / 1000L;
        }

        // Without current conditions there is no position to look up, so the location slot
        // reports its failure too.
        @Override
        public void onWeatherError(WeatherLibException wle) {
          wle.printStackTrace();
          markFailed(CITY_CURRENT);
          markFailed(CITY_LOCATION);
        }

        @Override
        public void onConnectionError(Throwable throwable) {
          markFailed(CITY_CURRENT);
          markFailed(CITY_LOCATION);
        }
      });
    }

    // Result slots; a location is saved once all four have reported
    private static final int CITY_CURRENT = 0;
    private static final int CITY_HOUR_FORECAST = 1;
    private static final int CITY_FORECAST = 2;
    private static final int CITY_LOCATION = 3;
    /**
     * Marks that the keyed lookup is running, so a failure at that point is final instead of being
     * retried.
     */
    private static final int TIMEZONE_STEP = 1;
    /**
     * Coordinates of the first lookup, kept for the retry with a key.
     */
    private float latitude;
    private float longitude;
    private int locationStep;

    /**
     * Does not store its arguments; called from onFailure, it reuses the coordinates saved by
     * startTimezoneLookup.
     */
    public void startTimezoneLookupWithKey(float lat, float lng) {
      locationStep = TIMEZONE_STEP;
      storage.fetchTimezoneGoogleWithKey(lat, lng, this);
    }

    /**
     * First attempt, without a key; resetting locationStep to 0 makes a failure retry through
     * startTimezoneLookupWithKey.
     */
    public void startTimezoneLookup(float lat, float lng) {
      locationStep = 0;
      latitude = lat;
      longitude = lng;
      storage.fetchTimezoneGoogle(lat, lng, this);
    }

    private void fetchLocation(float lat, float lng) {
      // A time zone is looked up only when the location has no time-zone file; otherwise the slot
      // succeeds at once with no network call.
      if(storage.readTimezoneFile(locations.records.get(index).name) == null) {
        startTimezoneLookup(lat, lng);
      } else {
        markSucceeded(CITY_LOCATION);
      }
    }

    @Override
    protected void notifyFinished() {
      AppWidgetManager mgr = AppWidgetManager.getInstance(WSUpdateService.this);
      int[] activeIds = mgr.getAppWidgetIds(new ComponentName(WSUpdateService.this, WSWidgetProvider.class));

      if(activeIds != null && activeIds.length > 0) {
        Intent clockUpdate = new Intent();
        clockUpdate.setAction(WSWidgetProvider.ACTION_UPDATE_CLOCK_SRV);
        WSUpdateService.this.sendBroadcast(clockUpdate);
      }

      Intent i = new Intent(REQUEST_PROCESSED_ACTION);
      WSUpdateService.this.sendBroadcast(i);

      super.notifyFinished();
    }

    @Override
    protected void stopService() {
      // stopSelf without a start id stops the service even if newer start requests have arrived.
      WSUpdateService.this.stopSelf();
    }

    //ResultCallback
    @Override
    public void onSuccess(String payload) {
      // Parses the time-zone reply. With status OK, timeZoneId is stored on the record and in its
      // time-zone file; for country RU the rawOffset field, read as a string, is stored instead. A
      // missing field or unparsable payload goes to the catch, which sets GMT and fails the slot.
      // In those cases no file is written, so the lookup runs again on the next poll.
      JSONObject resp;
      try {
        resp = new JSONObject(payload);
        // Any status other than "OK" stores "GMT" on the record being polled and counts the slot
        // as failed.
        if(!resp.getString("status").equalsIgnoreCase("OK")) {
          locations.records.get(index).timeZone = "GMT";

          markFailed(CITY_LOCATION);
          return;
        }

        String timeZoneId = resp.getString("timeZoneId");

        if(country != null && country.equalsIgnoreCase("RU")) {
          timeZoneId = resp.getString("rawOffset");
        }

        locations.records.get(index).timeZone = timeZoneId;

        storage.writeTimezoneFile(locations.records.get(index).name, timeZoneId);

        markSucceeded(CITY_LOCATION);
      } catch (JSONException e) {
        locations.records.get(index).timeZone = "GMT";

        markFailed(CITY_LOCATION);
      }
    }

    @Override
    public void onFailure() {
      // With at most two attempts per location per poll, a failed keyless lookup is retried with a
      // key using the saved coordinates, and a failed keyed lookup stores GMT and fails the slot.
      if(locationStep == TIMEZONE_STEP) {
        locations.records.get(index).timeZone = "GMT";

        markFailed(CITY_LOCATION);
      } else {
        startTimezoneLookupWithKey(latitude, longitude);
      }
    }
  }

}
