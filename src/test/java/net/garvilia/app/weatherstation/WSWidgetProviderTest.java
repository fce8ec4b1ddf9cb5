/*
 * Places the home-screen widget through Robolectric's AppWidgetManager shadow and checks what it
 * draws, how its refresh button hands work to the update service, and how a clock alarm and a
 * screen service follow the widget's enabling and disabling. A refresh click queues a forced
 * WSUpdateService start, which runRequestedUpdate runs against the stub server. waitFor then pumps
 * the main looper until the widget view shows the result. Expected values are worked out from the
 * same cache the widget reads, so the checks do not rest on the stub's exact numbers.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.lib.weatherlib.model.CurrentWeather;
import net.garvilia.stubs.StubWeatherServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics give real bitmap decoding and pixel comparison, which the flag check needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WSWidgetProviderTest
{
    StubWeatherServer server;
    Application app;
    ShadowAppWidgetManager widgets;
    /**
     * The view the shadow inflated for the placed widget; text and visibility read from it, so
     * each test sets it before using them.
     */
    View widget;

    @Before
    public void setUp() throws Exception
    {
        server = StubWeatherServer.start(0);
        System.setProperty("weatherstation.server", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A one-city list is written before any widget exists, so the first update has Paris to
        // poll.
        new WeatherRepository(app).writeCitiesFile("Paris");
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception
    {
        // Polls for at most 10 s, running main-looper work every 20 ms. The final call checks once
        // more, so a condition met right at the deadline still passes.
        long end = System.currentTimeMillis() + 10000;
        while(!done.call() && System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    String text(int id)
    {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    int visibility(int id)
    {
        return widget.findViewById(id).getVisibility();
    }

    // Runs the WSUpdateService start that the refresh button asked for, against the stub server.
    void runRequestedUpdate()
    {
        Intent started;
        do
        {
            // Other queued starts, such as the screen service an enabled widget starts, are taken
            // off the queue and skipped until the update's start comes up.
            started = shadowOf(app).getNextStartedService();
        }
        while(!WSUpdateService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started.hasExtra("FORCED"));
        // The service is only started here; the caller's waitFor does the waiting for its
        // background work and redraw.
        Robolectric.buildService(WSUpdateService.class, started).create().startCommand(0, 1);
    }

    // The widget drew a moment ago: its text is now's, or a minute earlier's across a boundary.
    static void assertNow(String pattern, String zone, String shown)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(zone));
        long now = System.currentTimeMillis();
        String current = format.format(new Date(now));
        // If the widget drew at 12:59:59 and the check runs at 13:00:00, the shown 12:59 fails
        // against 13:00 but matches the time formatted 60 s earlier.
        assertTrue(shown + " is not " + current, shown.equals(current) || shown.equals(format.format(new Date(now - 60000))));
    }

    @Test
    public void placedWidgetShowsEmptyStateThenCachedWeatherOfSelectedCity() throws Exception
    {
        widget = widgets.getViewFor(widgets.createWidget(WSWidgetProvider.class, R.layout.ws_widget));
        // Idling lets the provider's first draw reach the widget view.
        ShadowLooper.idleMainLooper();

        // No cache yet: no data, refresh offered, a tap still opens the app.
        assertEquals("", text(R.id.wid_temp));
        assertEquals(View.VISIBLE, visibility(R.id.wid_refr_cont));
        assertEquals(View.INVISIBLE, visibility(R.id.wid_refrprog_cont));
        widget.findViewById(R.id.wswlayout).performClick();
        assertEquals(WeatherStation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widget.findViewById(R.id.wid_refr).performClick();
        ShadowLooper.idleMainLooper();
        runRequestedUpdate();
        waitFor(() -> text(R.id.wid_temp).length() > 0);

        WeatherRepository cache = new WeatherRepository(app);
        CurrentConditionHolder holder = new CurrentConditionHolder();
        // The expected temperature and icon come from parsing the same cached JSON the widget drew
        // from.
        holder.parse(new JSONObject(cache.readCurrentFile("Paris")));
        CurrentWeather current = holder.getCurrentWeather();
        float celsius = current.weather.temperature.getTemp();

        // Date and clock in the city's zone (Europe/Paris from the time-zone API), not GMT.
        assertEquals("Europe/Paris", cache.readTimezoneFile("Paris"));
        assertNow("dd, MMM yyyy - 'Paris'", "Europe/Paris", text(R.id.wid_time));
        assertNow("HH:mm", "Europe/Paris", text(R.id.wid_hour));
        // The 0.051 tolerance allows the shown value to be rounded to one decimal: 0.05 of
        // rounding plus float slack.
        assertEquals(celsius, Float.parseFloat(text(R.id.wid_temp).replace(" °C", "")), 0.051f);
        assertEquals("scattered clouds", text(R.id.wid_condition));
        ImageView icon = (ImageView) widget.findViewById(R.id.wid_icon);
        // The icon resource is named i plus the condition's icon code; an id of 0 would mean no
        // such drawable exists.
        int iconId = app.getResources().getIdentifier("i" + current.weather.currentCondition.getIcon(), "drawable", app.getPackageName());
        assertTrue(iconId != 0);
        // Equal constant states mean both drawables were loaded from the same resource.
        assertEquals(app.getDrawable(iconId).getConstantState(), icon.getDrawable().getConstantState());
        BitmapDrawable flag = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.wid_flag)).getDrawable();
        // sameAs compares the shown flag's pixels with those of the decoded asset.
        assertTrue(flag.getBitmap().sameAs(BitmapFactory.decodeStream(app.getAssets().open("flags/fr.png"))));
        long primary = Long.parseLong(cache.readTimestampFile("Paris").split("\\^")[0]);
        SimpleDateFormat updated = new SimpleDateFormat("HH:mm - dd, MMM yyyy");
        // The first timestamp slot is in seconds, hence the * 1000. The expected text is formatted
        // in the default zone and locale, unlike the Paris-zone clock above.
        assertEquals("Updated: " + updated.format(new Date(primary * 1000)), text(R.id.wid_updatime));

        // The other unit and the 12-hour clock apply on the next redraw.
        AppSettings settings = new AppSettings();
        settings.saveTempUnits(app.getSharedPreferences("wspref", Context.MODE_PRIVATE), 1);
        settings.saveDateFormat(app.getSharedPreferences("wspref", Context.MODE_PRIVATE), 1);
        app.sendBroadcast(new Intent(WSWidgetProvider.ACTION_UPDATE));
        ShadowLooper.idleMainLooper();
        // The Fahrenheit value is worked out from the same cached Celsius value as C * 9 / 5 + 32,
        // so 10 °C would give 50 °F; the same rounding tolerance applies.
        assertEquals(celsius * 9 / 5 + 32, Float.parseFloat(text(R.id.wid_temp).replace(" °F", "")), 0.051f);
        // 1?\d takes hours 1 to 12 without a leading zero, followed by AM or PM.
        assertTrue(text(R.id.wid_hour), text(R.id.wid_hour).matches("1?\\d:\\d\\d [AP]M"));
    }

    @Test
    public void refreshShowsProgressUntilTheUpdateBroadcastRedraws() throws Exception
    {
        // The first refresh only fills the cache, so that the second refresh starts from a widget
        // that already shows data.
        widget = widgets.getViewFor(widgets.createWidget(WSWidgetProvider.class, R.layout.ws_widget));
        widget.findViewById(R.id.wid_refr).performClick();
        ShadowLooper.idleMainLooper();
        runRequestedUpdate();
        waitFor(() -> text(R.id.wid_temp).length() > 0);

        // The update is not run yet, so the progress state is caught before any service has
        // finished.
        widget.findViewById(R.id.wid_refr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(R.id.wid_refrprog_cont));
        assertEquals(View.INVISIBLE, visibility(R.id.wid_refr_cont));

        runRequestedUpdate();
        // Progress hides again only once the second update has run and its broadcast has redrawn
        // the widget.
        waitFor(() -> visibility(R.id.wid_refrprog_cont) == View.INVISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.wid_refr_cont));
    }

    @Test
    public void enablingArmsClockAndScreenServiceDisablingStopsBoth() throws Exception
    {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        widget = widgets.getViewFor(widgets.createWidget(WSWidgetProvider.class, R.layout.ws_widget));
        ShadowLooper.idleMainLooper();

        // getNextScheduledAlarm takes the alarm off the shadow's list, so a later peek that finds
        // one shows the alarm was armed again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(WSWidgetProvider.ACTION_UPDATE_CLOCK, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Enabling also started the screen service; this intent is reused below to build that
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WSScreenService.class.getName(), service.getComponent().getClassName());

        // The alarm's broadcast redraws the widget and re-arms the next minute.
        widget.findViewById(R.id.wid_refr).performClick();
        ShadowLooper.idleMainLooper();
        runRequestedUpdate();
        waitFor(() -> text(R.id.wid_temp).length() > 0);
        ((TextView) widget.findViewById(R.id.wid_hour)).setText("");
        // Sending the alarm's PendingIntent delivers ACTION_UPDATE_CLOCK just as the alarm firing
        // would.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertNow("HH:mm", "Europe/Paris", text(R.id.wid_hour));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // While the service runs, the screen coming on re-arms the clock and redraws.
        WSScreenService screen = Robolectric.buildService(WSScreenService.class, service).create().get();
        // Takes the re-armed alarm off the list, so the check after the screen-on broadcast sees a
        // newly armed one.
        alarms.getNextScheduledAlarm();
        ((TextView) widget.findViewById(R.id.wid_hour)).setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertNow("HH:mm", "Europe/Paris", text(R.id.wid_hour));
        // Destroying the service must unregister its screen-on receiver, which the next assertion
        // checks.
        screen.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));

        // The disable broadcast goes straight to a new provider instance; it must cancel the clock
        // alarm and stop the screen service.
        new WSWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(WSScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
