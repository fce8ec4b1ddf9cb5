/*
 * Connects device sensors and location updates to the WeatherStation screen: readings come in
 * through onSensorChanged and onPosition and go to the activity's show methods. The constructor
 * builds the sensor wrappers and the location tracker. start registers this object with each
 * sensor, and with the tracker only if fine location permission is held, and stop unregisters them
 * and stops the tracker. Accelerometer and magnetometer readings are kept and combined in
 * updateOrientation into a smoothed compass heading in whole degrees. The activity must be a
 * WeatherStation because getStation casts it, and stop should come before release because every
 * callback needs the activity.
 */
package net.garvilia.app.weatherstation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;

import net.garvilia.app.weatherstation.sensors.CompassSensor;
import net.garvilia.app.weatherstation.sensors.HumiditySensor;
import net.garvilia.app.weatherstation.sensors.LocationCallback;
import net.garvilia.app.weatherstation.sensors.LocationTracker;
import net.garvilia.app.weatherstation.sensors.PressureSensor;
import net.garvilia.app.weatherstation.sensors.TemperatureSensor;

public class WeatherSensorController implements SensorEventListener, LocationCallback
{		
	protected PressureSensor pressureSensor = null;
	protected HumiditySensor humiditySensor = null;
	protected TemperatureSensor temperatureSensor = null;
	protected CompassSensor compassSensor = null;
	protected LocationTracker locationTracker = null;
	
	protected Context context = null;
	protected FragmentActivity activity = null;
	
	/**
	 * Latest unsmoothed heading in radians, rewritten by each updateOrientation.
	 */
	float azimuth;
	/**
	 * Both hold the last event's values array; updateOrientation does nothing until both are set.
	 */
	float [] gravity;
	float [] geomagnetic;
	
	protected WeatherStation getStation()
	{
		// Throws ClassCastException if the activity given to the constructor is not a
		// WeatherStation.
		return (WeatherStation)activity;
	}
	
	protected WSApplication getApp()
	{
		return (WSApplication)activity.getApplication();
	}
	
	public WeatherSensorController(FragmentActivity act)
	{
		context = act;
		activity = act;
		
		pressureSensor = new PressureSensor(act);
		humiditySensor = new HumiditySensor(act);
		temperatureSensor = new TemperatureSensor(act);
		compassSensor = new CompassSensor(act);
		
		locationTracker = new LocationTracker(act);
	}
	
	public void release()
	{		
		context = null;
		activity = null;
	}
	
	public boolean hasLocationPermission()
	{
		// Before Android 6.0 (API 23) permissions are granted at install, so the check is skipped
		// and the method returns true.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
		{			
			if (getStation().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION )
					!= PackageManager.PERMISSION_GRANTED) {								
				return false;
			}
		}
		
		return true;

	}
	
	public void requestLocationPermission(int idPermission)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			// The answer arrives at the activity's onRequestPermissionsResult with idPermission as
			// the request code.
			getStation().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, idPermission);
		}
	}
	
	public void start()
	{
		pressureSensor.register(this);
		humiditySensor.register(this);
		temperatureSensor.register(this);
		compassSensor.register(this);
				
		// Without permission no location callback is set; a later start, after permission is
		// granted, sets it.
		if (hasLocationPermission() )
		{
			locationTracker.setCallback(this);
		}
	}
	
	public void stop()
	{
		pressureSensor.unregister(this);
		humiditySensor.unregister(this);
		temperatureSensor.unregister(this);
		compassSensor.unregister(this);
		locationTracker.stop();
	}	
	
	/**
	 * Running azimuth in radians, kept between calls and folded back into 0..2*pi after each
	 * reading.
	 */
	float smoothedAzimuth = 0;
    /**
     * Each reading moves the smoothed heading 5% of the way toward the new value.
     */
    float smoothingFactor = 0.05f; // Adjust the value for desired smoothness
	
    protected void updateOrientation() 
	{		
		if (this.gravity != null && this.geomagnetic != null) 
		{
			float [] rotationMatrix = new float[9];
			float [] inclinationMatrix = new float[9];
			SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
			float[] remappedR = new float[9];
            // Screen rotation picks which axis remap is used below.
            int rotation = getStation().getWindowManager().getDefaultDisplay().getRotation();

            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR);
            	    
            float orientation[] = new float[3];
	        SensorManager.getOrientation(rotationMatrix, orientation);
            
            azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
            
            // ROTATION_0 keeps the unmapped heading, 180 negates it, and 90 and 270 swap axes on
            // the rotation matrix and read the heading again.
            if (rotation == Surface.ROTATION_180) { // rotated 180 degrees
                azimuth = -azimuth;
            } else if (rotation == Surface.ROTATION_90) { // rotated 90 degrees
                 
            	SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedR);
                SensorManager.getOrientation(remappedR, orientation);
                azimuth = orientation[0];
            } else if (rotation == Surface.ROTATION_270) { // rotated 270 degrees
            	SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X, remappedR);
                SensorManager.getOrientation(remappedR, orientation);
                azimuth = orientation[0];
            }
	        
            // getOrientation gives -pi..pi; adding 2*pi moves it into 0..2*pi, e.g. -1.0 becomes
            // 5.28.
            if (azimuth < 0) 
            {
            	azimuth += 6.28318f;
            }
            
            // avoid jumps when crossing the 0 / 2*pi boundary
            if ( Math.abs( Math.abs(azimuth) - Math.abs(smoothedAzimuth)  )  > 3.14f )                     
            {
            	if (azimuth < smoothedAzimuth)
            	{
            		azimuth += 6.28318f;
            	}
            	else
            	{
            		smoothedAzimuth += 6.28318f;
            	}
            }
            
            // An exponential moving average: 95% of the old value plus 5% of the new one.
            smoothedAzimuth = (smoothedAzimuth * (1 - smoothingFactor)) + (azimuth * smoothingFactor);
            // Folded back so that a lift is undone and the next boundary crossing is seen again.
            smoothedAzimuth %= 6.28318f;
            // Radians to whole degrees, e.g. 3.2 rad gives 183.
            int currentAzimuth = (int) (smoothedAzimuth * 360 / 6.28318f) % 360;                                                                
			
            getStation().showWindDirection( currentAzimuth );
		}			
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
		
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{		
		switch( event.sensor.getType() )
		{
			case Sensor.TYPE_MAGNETIC_FIELD:
			{
				// Either of the two orientation sensors recomputes the heading as soon as it
				// reports.
				this.geomagnetic = event.values;
				updateOrientation();
			}
			break;
						
			case Sensor.TYPE_ACCELEROMETER:
			{ 
				this.gravity = event.values;
			    updateOrientation(); 
			}
			break;
			
			case Sensor.TYPE_PRESSURE:
				// Android reports pressure in hPa, humidity in percent and temperature in degrees
				// Celsius, all in values[0].
				getStation().showPressure(event.values[0]);				
			break;
									
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				getStation().showHumidity(event.values[0]);
			break;
			
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				getStation().showTemperature(event.values[0]);
			break;
									
			case Sensor.TYPE_ROTATION_VECTOR:
				// Passes the rotation vector's second component, values[1], as given.
				getStation().showWindDirection(event.values[1]);
			break;
		}
		
	}
	
	@Override 
	public void onPosition(double lat, double lon) 
	{ 
		// Coordinates go to the screen exactly as the tracker reports them.
		getStation().showCoordinates(lat, lon);		
	}
	
	@Override 
    public void onAddress(String address) 
	{
		
    }
}
