/*
 * Holds the city id, name and country shared by the forecast snapshots. It copies them from a
 * forecast's City, back into a new City, and to and from three flat JSON keys.
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.model.BaseWeather;
import net.garvilia.lib.weatherlib.model.City;

import org.json.JSONObject;

/**
 * The fields that the daily and hourly forecast snapshots share: the city the forecast is for.
 * Absent strings are kept as "", since a null value would drop its key from the JSON.
 */
public class ForecastSnapshotBase {
    public long cityId;
    public String cityName = "";
    public String country = "";

    public void loadFromForecast(BaseWeather forecast) {
        City city = forecast.getCity();
        // Reset first, so a forecast without a city, or with a null name or country, leaves zero
        // and empty strings instead of the previous city's values.
        cityId = 0;
        cityName = "";
        country = "";
        if(city != null) {
            cityId = city.getId();
            if(city.getName() != null)
                cityName = city.getName();
            if(city.getCountry() != null)
                country = city.getCountry();
        }
    }

    protected void fillForecast(BaseWeather result) {
        result.setCity(new City(cityId, cityName, country));
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("CityId", cityId);
            result.put("CityName", cityName);
            result.put("Country", country);
            return result;
        }
        catch(Exception ex) {
            return null;
        }
    }

    public boolean loadFromJson(JSONObject json) {
        try {
            // A missing key returns false after the keys before it were already taken: with
            // CityName absent, cityId holds the new id while cityName keeps the old name.
            cityId = json.getLong("CityId");
            cityName = json.getString("CityName");
            country = json.getString("Country");
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }
}
