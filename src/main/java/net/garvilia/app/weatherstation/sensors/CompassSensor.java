/*
 * Looks up the accelerometer and magnetometer once, then attaches one SensorEventListener to both
 * at the UI rate, or detaches it from both. register and unregister skip whichever sensor the
 * device lacks, so with only one of them present that sensor's events still arrive and neither
 * call fails.
 */
package net.garvilia.app.weatherstation.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer and magnetic field sensor together, from which the listener works out the heading.
 */
public class CompassSensor
{
	protected SensorManager sensorManager = null;
	protected Sensor accelerometer = null;
	protected Sensor magnetometer = null;
	
	public CompassSensor(Activity act)
	{
		sensorManager = (SensorManager)act.getSystemService(Context.SENSOR_SERVICE);
		// Each is null when the device lacks it
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	public void register(SensorEventListener listener)
	{
		if (accelerometer != null)
		{
			sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (magnetometer != null)
		{
			sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	/**
	 * Detaches the listener only from these two sensors, so it stays attached to any other sensor
	 * it was registered with.
	 */
	public void unregister(SensorEventListener listener)
	{
		if (accelerometer != null)
		{
			sensorManager.unregisterListener(listener, accelerometer);
		}
		if (magnetometer != null)
		{
			sensorManager.unregisterListener(listener, magnetometer);
		}
	}
}
