/*
 * Looks up the ambient temperature sensor once and attaches a listener to it at the normal rate,
 * or detaches it. When the device has no such sensor both calls do nothing, and the listener gets
 * no temperature events.
 */
package net.garvilia.app.weatherstation.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's ambient temperature sensor, in degrees Celsius.
 */
public class TemperatureSensor
{
	protected SensorManager sensorManager = null;
	protected Sensor sensor = null;
	
	public TemperatureSensor(Activity act)
	{
		sensorManager = (SensorManager)act.getSystemService(Context.SENSOR_SERVICE);
		// null when the device has no such sensor
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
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
