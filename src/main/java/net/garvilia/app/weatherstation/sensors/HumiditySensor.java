/*
 * Looks up the relative humidity sensor once and attaches a listener to it at the normal rate, or
 * detaches it. On a device without the sensor both calls do nothing, and the listener simply gets
 * no humidity events.
 */
package net.garvilia.app.weatherstation.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's relative humidity sensor, in percent.
 */
public class HumiditySensor
{
	protected SensorManager sensorManager = null;
	protected Sensor sensor = null;
	
	public HumiditySensor(Activity act)
	{
		sensorManager = (SensorManager)act.getSystemService(Context.SENSOR_SERVICE);
		// null when the device has no such sensor
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
	}
	
	public void register(SensorEventListener listener)
	{
		if (sensor != null)
		{
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void unregister(SensorEventListener listener)
	{
		if (sensor != null)
		{
			sensorManager.unregisterListener(listener, sensor);
		}
	}
}
