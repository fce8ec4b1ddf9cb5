/*
 * Runs the main WeatherStation screen with shadow sensors and a shadow location manager, and
 * checks how raw readings and position fixes reach its text views. The before step adds five
 * device sensors. send feeds values straight to whatever listeners are registered, and sendFix
 * pushes a GPS fix and runs the main looper so that it is delivered. The tests cover the unit
 * settings, the smoothed compass heading over repeated turns, releasing sensors and location on
 * pause, and holding location updates back until the permission is granted.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WeatherSensorControllerTest
{
    Application app;
    WeatherStation station;

    @Before
    public void addDeviceSensors()
    {
        // Sensors are added before any activity is built, so getDefaultSensor, in send and in the
        // activity, finds one of each type.
        app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for(int type : new int[] {Sensor.TYPE_PRESSURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_AMBIENT_TEMPERATURE,
                Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    void send(int type, float... values)
    {
        SensorManager sensors = (SensorManager) station.getSystemService(Context.SENSOR_SERVICE);
        // The event reaches only the listeners registered at that moment, so readings sent while
        // the activity is paused reach nobody.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
    }

    void sendFix(double lat, double lon)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) station.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling runs any main-looper work the fix causes before the caller reads the screen.
        ShadowLooper.idleMainLooper();
    }

    String shown(int id)
    {
        return ((TextView) station.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsAndFixAppearOnMainScreenInBothUnits()
    {
        // The permission is granted before setup, so the tracker can ask for updates as the
        // activity comes up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WeatherStation> controller = Robolectric.buildActivity(WeatherStation.class).setup();
        station = controller.get();

        send(Sensor.TYPE_PRESSURE, 1013.4f);
        send(Sensor.TYPE_RELATIVE_HUMIDITY, 45.5f);
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
        // Lying flat with magnetic north to the left: heading east (90 degrees); the first reading
        // moves the smoothed heading 5% of the way, 4.5 degrees, shown whole.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f);
        sendFix(48.8534, 2.3488);
        assertEquals("1013.4 hPa", shown(R.id.sens_press));
        assertEquals("45.5 %", shown(R.id.sens_hum));
        assertEquals("21.5 °C", shown(R.id.sens_temp));
        assertEquals("4 °", shown(R.id.sens_dir));
        assertEquals("48.8534, 2.3488", shown(R.id.sens_pos));

        // Fahrenheit and mmHg, as the settings choose them
        station.applySetting(0, 1);
        station.applySetting(1, 1);
        // Fresh readings are sent after the change: 1013.4 hPa is about 760.1 mmHg, and 21.5 °C is
        // 21.5 * 9 / 5 + 32 = 70.7 °F.
        send(Sensor.TYPE_PRESSURE, 1013.4f);
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
        assertEquals("760.1 mmHg", shown(R.id.sens_press));
        assertEquals("70.7 °F", shown(R.id.sens_temp));

        // Pausing lets go of every sensor and of the position updates.
        controller.pause();
        assertTrue(shadowOf((SensorManager) station.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertTrue(shadowOf((LocationManager) station.getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void headingTurnsForwardThroughTwoFullTurns()
    {
        station = Robolectric.buildActivity(WeatherStation.class).setup().get();
        // One flat accelerometer reading is enough; only the magnetic field changes in the loop
        // below.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // Lying flat and turned 2 degrees east a reading, past two full turns: the shown heading
        // only ever moves forward (modulo 360).
        int last = 0;
        for(int i = 1; i <= 420; i++)
        {
            double turn = Math.toRadians(2 * i);
            // The horizontal field is rotated by 2i degrees while its downward part stays at -40.
            // 420 readings make 840 degrees, past two full turns (720).
            send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(turn)), (float) (20 * Math.cos(turn)), -40f);
            int heading = Integer.parseInt(shown(R.id.sens_dir).split(" ")[0]);
            // A step counts as forward when it is under half a turn modulo 360. From 358 to 2, (2
            // - 358 + 360) % 360 = 4 passes; from 10 to 5 it gives 355 and fails.
            assertTrue("reading " + i + ": " + last + " to " + heading, (heading - last + 360) % 360 < 180);
            last = heading;
        }
    }

    @Test
    public void withoutPermissionTrackerWaitsUntilGranted()
    {
        station = Robolectric.buildActivity(WeatherStation.class).setup().get();
        LocationManager locations = (LocationManager) station.getSystemService(Context.LOCATION_SERVICE);
        // Without the grant, setup asks for ACCESS_FINE_LOCATION and registers no location
        // listener.
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(station).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        sendFix(48.8534, 2.3488);
        // A fix sent before the grant finds no listener and leaves the position empty.
        assertEquals("", shown(R.id.sens_pos));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result callback is called by hand, as the system would call it after the user
        // accepts; it must start the tracker.
        station.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        sendFix(59.9127, 10.7461);
        assertEquals("59.9127, 10.7461", shown(R.id.sens_pos));
    }
}
