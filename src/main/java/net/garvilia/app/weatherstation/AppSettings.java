/*
 * Keeps the app's user settings as int fields and mirrors them into a SharedPreferences store that
 * the caller passes in on every call. Each save method sets its field and writes that one key with
 * a synchronous commit. Each load method reads one key back, with the same default the field
 * starts with. saveAll and loadAll cover all nine fields at once, and reset restores the starting
 * values and then persists them through saveAll. syncDelay has no single load or save and is only
 * touched by loadAll, saveAll and reset, under the key "synchdelay".
 */
package net.garvilia.app.weatherstation;

import android.content.SharedPreferences;

public class AppSettings 
{
	/**
	 * These initial values match the defaults used in loadAll, so a store with no keys loads back
	 * exactly these numbers.
	 */
	protected int languageIndex = 0;
	protected int updateInterval = 1;
	protected int tempUnits = 0;
	protected int dateFormat = 0;
	protected int windUnits = 0;
	protected int pressUnits = 0;
	protected int sizeUnits = 0;
	/**
	 * Equals 3600; stored under "synchdelay", a key spelled differently from the field.
	 */
	protected int syncDelay = 60*60;
	protected int lastCity = 0;
	
	public void saveLastCity(SharedPreferences storage, int cityIndex)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.lastCity = cityIndex;
		// The key matches the one read by loadLastCity and loadAll, so they must stay in step.
		editor.putInt("lastcity", this.lastCity);
		// commit writes to disk before returning; its boolean result is not checked here.
		editor.commit();
	}
	
	public void loadLanguage(SharedPreferences storage)
	{
		this.languageIndex = storage.getInt("lang", 0);
	}
	
	public void saveLanguage(SharedPreferences storage, int lang)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.languageIndex = lang;
		editor.putInt("lang", this.languageIndex);
		editor.commit();
	}
	
	public void loadLastCity(SharedPreferences storage)
	{
		this.lastCity = storage.getInt("lastcity", 0);
	}
	
	public void loadTempUnits(SharedPreferences storage)
	{
		this.tempUnits = storage.getInt("tempunits", 0);
	}
	
	public void loadPressUnits(SharedPreferences storage)
	{
		this.pressUnits = storage.getInt("pressunits", 0);
	}
	
	public void loadSizeUnits(SharedPreferences storage)
	{
		this.sizeUnits = storage.getInt("sizeunits", 0);
	}
	
	
	public void loadUpdateInterval(SharedPreferences storage)
	{
		// Unlike the other settings, the interval defaults to 1 instead of 0.
		this.updateInterval = storage.getInt("upda", 1);
	}
	
	public void saveUpdateInterval(SharedPreferences storage, int updaInt)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.updateInterval = updaInt;		
		editor.putInt("upda", this.updateInterval);
		editor.commit();
	}
	
	public void saveTempUnits(SharedPreferences storage, int tempUni)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.tempUnits = tempUni;		
		editor.putInt("tempunits", this.tempUnits);
		editor.commit();
	}
	
	public void savePressUnits(SharedPreferences storage, int pressUni)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.pressUnits = pressUni;		
		editor.putInt("pressunits", this.pressUnits);
		editor.commit();
	}
	
	public void saveSizeUnits(SharedPreferences storage, int sizeUni)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.sizeUnits = sizeUni;		
		editor.putInt("sizeunits", this.sizeUnits);
		editor.commit();
	}
		
	public void loadWindUnits(SharedPreferences storage)
	{
		this.windUnits = storage.getInt("windunits", 0);
	}
	
	public void saveWindUnits(SharedPreferences storage, int windUni)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.windUnits = windUni;		
		editor.putInt("windunits", this.windUnits);
		editor.commit();
	}
	
	public void loadDateFormat(SharedPreferences storage)
	{
		this.dateFormat = storage.getInt("dateformat", 0);
	}
	
	public void saveDateFormat(SharedPreferences storage, int dateFor)
	{
		SharedPreferences.Editor editor = storage.edit();
		this.dateFormat = dateFor;		
		editor.putInt("dateformat", this.dateFormat);
		editor.commit();
	}
	
	/**
	 * Puts every field back to its initializer value and persists it, so a later loadAll returns
	 * the defaults even though the keys still exist.
	 */
	public void reset(SharedPreferences storage)
	{
		this.syncDelay = 60*60;
		this.updateInterval = 1;
		this.lastCity = 0;
		this.tempUnits = 0;
		this.windUnits = 0;
		this.pressUnits = 0;
		this.dateFormat = 0;
		this.sizeUnits = 0;
		this.languageIndex = 0;
		saveAll(storage);
	}
	
	public void saveAll(SharedPreferences storage)
	{
		// One editor and one commit, so all nine keys are written together or not at all.
		SharedPreferences.Editor editor = storage.edit();
		editor.putInt("upda", this.updateInterval);
		editor.putInt("synchdelay", this.syncDelay);
		editor.putInt("lastcity", this.lastCity);
		editor.putInt("lang", this.languageIndex);		
		editor.putInt("tempunits", this.tempUnits);
		editor.putInt("pressunits", this.pressUnits);
		editor.putInt("sizeunits", this.sizeUnits);
		editor.putInt("windunits", this.windUnits);
		editor.putInt("dateformat", this.dateFormat);
		editor.commit();
	}
	
	/**
	 * Each default here equals the matching field initializer, so a missing key leaves the field
	 * as a fresh object would have it.
	 */
	public void loadAll(SharedPreferences storage)
	{
		this.syncDelay = storage.getInt("synchdelay", 60*60);
		this.updateInterval = storage.getInt("upda", 1);
		this.languageIndex = storage.getInt("lang", 0);
		this.lastCity = storage.getInt("lastcity", 0);
		this.tempUnits = storage.getInt("tempunits", 0);
		this.pressUnits = storage.getInt("pressunits", 0);
		this.sizeUnits = storage.getInt("sizeunits", 0);
		this.windUnits = storage.getInt("windunits", 0);
		this.dateFormat = storage.getInt("dateformat", 0);
	}

}
