/*
 * Flattens a Weather object from the weather library into plain public fields so it can be stored
 * and restored. loadFromWeather copies each sub-object that is present and then normalizes the
 * values. toWeather rebuilds a Weather from the fields and derives its WeatherCode from weatherId
 * through the switch table. toJson and loadFromJson write and read one nested key layout
 * ("Temperature", "Clouds", "Wind", "Location", "Condition", "Rain", "Snow"), so the two must be
 * kept in step, because loadFromJson fails on the first missing key.
 */
package net.garvilia.app.weatherstation.snapshot;

import net.garvilia.lib.weatherlib.WeatherCode;
import net.garvilia.lib.weatherlib.model.Weather;

import org.json.JSONObject;

public class WeatherSnapshot {
    public float temp;
    public float minTemp;
    public float maxTemp;
    /**
     * Stored as an int and read back with getInt, so it falls outside the non-finite check that
     * fixInvalidValues applies to the float fields.
     */
    public int cloudPerc;
    public float windSpeed;
    public float windDeg;
    public float windChill;
    public float windGust;
    public float longitude;
    public float latitude;
    /**
     * sunset and sunrise are longs copied through unchanged in every direction; no time conversion
     * is applied anywhere in this class.
     */
    public long sunset;
    public long sunrise;
    public String country;
    public String city;
    public String region;
    public long population;
    public String moonAge;
    public String percIllum;
    public String moonPhaseDescr;
    public String hemisphere;
    /**
     * weatherId is the key into weatherCodeFor. toWeather derives the WeatherCode from it, not
     * from weatherCode or weatherResId.
     */
    public int weatherId;
    public String condition;
    public String descr;
    public String icon;
    public float pressure;
    public float humidity;
    public float visibility;
    public int pressureTrend;
    public float feelsLike;
    public float uv;
    public float dewPoint;
    /**
     * heatIndex and solarRadiation are held as strings, unlike the other condition readings, so
     * fixInvalidValues handles them by the null rule rather than the non-finite rule.
     */
    public String heatIndex;
    public String solarRadiation;
    public float pressureSeaLevel;
    public float pressureGroundLevel;
    // weather code
    public int weatherCode;
    /**
     * weatherCode and weatherResId are copied from the source's WeatherCode and round-tripped
     * through JSON under "WeatherCode". toWeather reads neither of them.
     */
    public int weatherResId;
    // rain info
    public String rain1Time;
    /**
     * The two rain slots mirror weather.rain[0] and weather.rain[1]; further array entries have
     * nowhere to go.
     */
    public float rain1Amount;
    public float rain1Chance;
    public String rain2Time;
    public float rain2Amount;
    public float rain2Chance;
    // snow info
    public String snowTime;
    public float snowAmount;

    /**
     * Copies only the sub-objects that are non-null. For a missing one, the matching fields keep
     * whatever they held before. On a fresh instance that means 0 for numbers and null for
     * strings, and fixInvalidValues then turns those strings into "". For example, a Weather with
     * wind == null leaves windSpeed, windDeg, windChill and windGust at 0.
     */
    public void loadFromWeather(Weather weather) {
        if(weather.temperature != null) {
            temp = weather.temperature.getTemp();
            minTemp = weather.temperature.getMinTemp();
            maxTemp = weather.temperature.getMaxTemp();
        }

        if(weather.clouds != null) {
            cloudPerc = weather.clouds.getPerc();
        }

        if(weather.wind != null) {
            windSpeed = weather.wind.getSpeed();
            windDeg = weather.wind.getDeg();
            windChill = weather.wind.getChill();
            windGust = weather.wind.getGust();
        }

        if(weather.location != null) {
            longitude = weather.location.getLongitude();
            latitude = weather.location.getLatitude();
            sunset = weather.location.getSunset();
            sunrise = weather.location.getSunrise();
            country = weather.location.getCountry();
            city = weather.location.getCity();
            region = weather.location.getRegion();
            population = weather.location.getPopulation();
            // Astronomy is checked on its own because a location can be present without it; in
            // that case the four moon fields are left as they were.
            if(weather.location.getAstronomy() != null) {
                moonAge = weather.location.getAstronomy().moonAge;
                percIllum = weather.location.getAstronomy().percIllum;
                moonPhaseDescr = weather.location.getAstronomy().moonPhaseDescr;
                hemisphere = weather.location.getAstronomy().hemisphere;
            }
        }

        if(weather.currentCondition != null) {
            weatherId = weather.currentCondition.getWeatherId();
            condition = weather.currentCondition.getCondition();
            descr = weather.currentCondition.getDescr();
            icon = weather.currentCondition.getIcon();
            pressure = weather.currentCondition.getPressure();
            humidity = weather.currentCondition.getHumidity();
            visibility = weather.currentCondition.getVisibility();
            pressureTrend = weather.currentCondition.getPressureTrend();
            feelsLike = weather.currentCondition.getFeelsLike();
            uv = weather.currentCondition.getUV();
            dewPoint = weather.currentCondition.getDewPoint();
            heatIndex = weather.currentCondition.getHeatIndex();
            solarRadiation = weather.currentCondition.getSolarRadiation();
            pressureSeaLevel = weather.currentCondition.getPressureSeaLevel();
            pressureGroundLevel = weather.currentCondition.getPressureGroundLevel();
            // weatherCode and weatherResId are taken only when a WeatherCode is attached, while
            // weatherId above is read in either case.
            if(weather.currentCondition.getWeatherCode() != null) {
                weatherCode = weather.currentCondition.getWeatherCode().getCode();
                weatherResId = weather.currentCondition.getWeatherCode().getResId();
            }
        }

        // A non-null rain array is indexed at 0 and 1 without a length check, so it must hold at
        // least two entries, both non-null.
        if(weather.rain != null) {
            rain1Time = weather.rain[0].getTime();
            rain1Amount = weather.rain[0].getAmmount();
            rain1Chance = weather.rain[0].getChance();
            rain2Time = weather.rain[1].getTime();
            rain2Amount = weather.rain[1].getAmmount();
            rain2Chance = weather.rain[1].getChance();
        }

        if(weather.snow != null) {
            snowTime = weather.snow.getTime();
            snowAmount = weather.snow.getAmmount();
        }

        // Runs after every field has been set, so that values copied from the source are
        // normalized before toJson ever sees them.
        fixInvalidValues();
    }

    /**
     * Replaces each non-finite float with -666 and each null string with "". Both matter for
     * toJson. org.json rejects NaN and infinite numbers with a JSONException, which would make
     * toJson return null. A null value is not stored as a key, so loadFromJson would later fail on
     * getString for it. The int and long fields cannot be non-finite and are left alone. Example:
     * temp = Float.NaN becomes -666, and city = null becomes "".
     */
    private void fixInvalidValues() {
        if(Float.isNaN(temp) || Float.isInfinite(temp))
            temp = -666;
        if(Float.isNaN(minTemp) || Float.isInfinite(minTemp))
            minTemp = -666;
        if(Float.isNaN(maxTemp) || Float.isInfinite(maxTemp))
            maxTemp = -666;
        if(Float.isNaN(windSpeed) || Float.isInfinite(windSpeed))
            windSpeed = -666;
        if(Float.isNaN(windDeg) || Float.isInfinite(windDeg))
            windDeg = -666;
        if(Float.isNaN(windChill) || Float.isInfinite(windChill))
            windChill = -666;
        if(Float.isNaN(windGust) || Float.isInfinite(windGust))
            windGust = -666;
        if(Float.isNaN(longitude) || Float.isInfinite(longitude))
            longitude = -666;
        if(Float.isNaN(latitude) || Float.isInfinite(latitude))
            latitude = -666;
        if(country == null)
            country = "";
        if(city == null)
            city = "";
        if(region == null)
            region = "";
        if(moonAge == null)
            moonAge = "";
        if(percIllum == null)
            percIllum = "";
        if(moonPhaseDescr == null)
            moonPhaseDescr = "";
        if(hemisphere == null)
            hemisphere = "";
        if(condition == null)
            condition = "";
        if(descr == null)
            descr = "";
        if(icon == null)
            icon = "";
        if(Float.isNaN(pressure) || Float.isInfinite(pressure))
            pressure = -666;
        if(Float.isNaN(humidity) || Float.isInfinite(humidity))
            humidity = -666;
        if(Float.isNaN(visibility) || Float.isInfinite(visibility))
            visibility = -666;
        if(Float.isNaN(feelsLike) || Float.isInfinite(feelsLike))
            feelsLike = -666;
        if(Float.isNaN(uv) || Float.isInfinite(uv))
            uv = -666;
        if(Float.isNaN(dewPoint) || Float.isInfinite(dewPoint))
            dewPoint = -666;
        if(heatIndex == null)
            heatIndex = "";
        if(solarRadiation == null)
            solarRadiation = "";
        if(Float.isNaN(pressureSeaLevel) || Float.isInfinite(pressureSeaLevel))
            pressureSeaLevel = -666;
        if(Float.isNaN(pressureGroundLevel) || Float.isInfinite(pressureGroundLevel))
            pressureGroundLevel = -666;
        // The rain and snow time strings follow the same null-to-"" rule, so a Weather with no
        // rain array still produces "Rain1Time" and "Rain2Time" keys in JSON.
        if(rain1Time == null)
            rain1Time = "";
        if(Float.isNaN(rain1Amount) || Float.isInfinite(rain1Amount))
            rain1Amount = -666;
        if(Float.isNaN(rain1Chance) || Float.isInfinite(rain1Chance))
            rain1Chance = -666;
        if(rain2Time == null)
            rain2Time = "";
        if(Float.isNaN(rain2Amount) || Float.isInfinite(rain2Amount))
            rain2Amount = -666;
        if(Float.isNaN(rain2Chance) || Float.isInfinite(rain2Chance))
            rain2Chance = -666;
        if(snowTime == null)
            snowTime = "";
        if(Float.isNaN(snowAmount) || Float.isInfinite(snowAmount))
            snowAmount = -666;
    }

    /**
     * Writes every field into the sub-objects of a new Weather. It dereferences temperature,
     * clouds, wind, location, its astronomy, currentCondition, rain[0], rain[1] and snow without
     * null checks, so it relies on the constructor providing all of them. Normalized values go
     * back as they are; a temp set to -666 by fixInvalidValues comes back as -666.
     */
    public Weather toWeather() {
        Weather result = new Weather();

        result.temperature.setTemp(temp);
        result.temperature.setMinTemp(minTemp);
        result.temperature.setMaxTemp(maxTemp);
        result.clouds.setPerc(cloudPerc);
        result.wind.setSpeed(windSpeed);
        result.wind.setDeg(windDeg);
        result.wind.setChill(windChill);
        result.wind.setGust(windGust);
        result.location.setLatitude(latitude);
        result.location.setLongitude(longitude);
        result.location.setSunrise(sunrise);
        result.location.setSunset(sunset);
        result.location.setPopulation(population);
        result.location.setCity(city);
        result.location.setRegion(region);
        result.location.setCountry(country);
        result.location.getAstronomy().moonAge = moonAge;
        result.location.getAstronomy().percIllum = percIllum;
        result.location.getAstronomy().moonPhaseDescr = moonPhaseDescr;
        result.location.getAstronomy().hemisphere = hemisphere;
        result.currentCondition.setWeatherId(weatherId);
        result.currentCondition.setCondition(condition);
        result.currentCondition.setDescr(descr);
        result.currentCondition.setIcon(icon);
        result.currentCondition.setPressure(pressure);
        result.currentCondition.setHumidity(humidity);
        result.currentCondition.setVisibility(visibility);
        result.currentCondition.setPressureTrend(pressureTrend);
        result.currentCondition.setFeelsLike(feelsLike);
        result.currentCondition.setUV(uv);
        result.currentCondition.setDewPoint(dewPoint);
        result.currentCondition.setHeatIndex(heatIndex);
        result.currentCondition.setSolarRadiation(solarRadiation);
        result.currentCondition.setPressureSeaLevel(pressureSeaLevel);
        result.currentCondition.setPressureGroundLevel(pressureGroundLevel);

        // The code is recomputed from weatherId rather than restored from weatherCode, so
        // weatherId must be one of the ids listed in weatherCodeFor. For example, 800 gives SUNNY,
        // while 0, the value left when the source had no current condition, throws
        // UnsupportedOperationException out of toWeather.
        result.currentCondition.setWeatherCode(weatherCodeFor(weatherId));

        result.rain[0].setTime(rain1Time);
        result.rain[0].setAmmount(rain1Amount);
        result.rain[0].setChance(rain1Chance);
        result.rain[1].setTime(rain2Time);
        result.rain[1].setAmmount(rain2Amount);
        result.rain[1].setChance(rain2Chance);
        result.snow.setTime(snowTime);
        result.snow.setAmmount(snowAmount);
        return result;
    }

    public JSONObject toJson()
    {
        // Each group is built in its own block so that local names such as condition stay scoped.
        // The keys written here are exactly those loadFromJson reads, including "Hemishpere" and
        // "ResID" as spelled, so a key rename must be made in both methods. Any JSONException, for
        // instance from a non-finite float on a snapshot that never went through fixInvalidValues,
        // makes the whole method return null.
        JSONObject result = new JSONObject();
        try {
            {
                JSONObject temperature = new JSONObject();
                temperature.put("Temp", temp);
                temperature.put("MinTemp", minTemp);
                temperature.put("MaxTemp", maxTemp);
                result.put("Temperature", temperature);
            }

            {
                JSONObject clouds = new JSONObject();
                clouds.put("Perc", cloudPerc);
                result.put("Clouds", clouds);
            }

            {
                JSONObject wind = new JSONObject();
                wind.put("Speed", windSpeed);
                wind.put("Deg", windDeg);
                wind.put("Chill", windChill);
                wind.put("Gust", windGust);
                result.put("Wind", wind);
            }

            {
                JSONObject location = new JSONObject();
                location.put("Longitude", longitude);
                location.put("Latitude", latitude);
                location.put("Sunset", sunset);
                location.put("Sunrise", sunrise);
                location.put("Country", country);
                location.put("City", city);
                location.put("Region", region);
                location.put("Population", population);
                {
                    JSONObject astronomy = new JSONObject();
                    astronomy.put("MoonAge", moonAge);
                    astronomy.put("PercIllum", percIllum);
                    astronomy.put("MoonPhaseDescr", moonPhaseDescr);
                    astronomy.put("Hemishpere", hemisphere);
                    location.put("Astronomy", astronomy);
                }
                result.put("Location", location);
            }

            {
                JSONObject condition = new JSONObject();
                condition.put("WeatherId", weatherId);
                // this.condition is needed because the local JSONObject named condition hides the
                // field inside this block.
                condition.put("Condition", this.condition);
                condition.put("Descr", descr);
                condition.put("Icon", icon);
                condition.put("Pressure", pressure);
                condition.put("Humidity", humidity);
                condition.put("Visibility", visibility);
                condition.put("PressureTrend", pressureTrend);
                condition.put("FeelsLike", feelsLike);
                condition.put("UV", uv);
                condition.put("DewPoint", dewPoint);
                condition.put("HeatIndex", heatIndex);
                condition.put("SolarRadiation", solarRadiation);
                condition.put("PressureSeaLevel", pressureSeaLevel);
                condition.put("PressureGroundLevel", pressureGroundLevel);
                {
                    JSONObject weatherCodeJson = new JSONObject();
                    // The code and resource id are written as stored; they are not recomputed from
                    // weatherId the way toWeather does.
                    weatherCodeJson.put("Code", weatherCode);
                    weatherCodeJson.put("ResID", weatherResId);
                    condition.put("WeatherCode", weatherCodeJson);
                }
                result.put("Condition", condition);
            }

            {
                JSONObject rain = new JSONObject();
                rain.put("Rain1Time", rain1Time);
                rain.put("Rain1Amount", rain1Amount);
                rain.put("Rain1Chance", rain1Chance);
                rain.put("Rain2Time", rain2Time);
                rain.put("Rain2Amount", rain2Amount);
                rain.put("Rain2Chance", rain2Chance);
                result.put("Rain", rain);
            }

            {
                JSONObject snow = new JSONObject();
                snow.put("SnowTime", snowTime);
                snow.put("SnowAmount", snowAmount);
                result.put("Snow", snow);
            }

            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the layout that toJson writes, group by group. Every key is required: the first
     * missing or mistyped one throws, is caught here, and the method returns false. Fields
     * assigned before the failure keep their new values, so a false result can leave the snapshot
     * partly overwritten. Numeric values are read as double and cast to float.
     */
    public boolean loadFromJson(JSONObject json) {
        try {
            {
                JSONObject temperature = json.getJSONObject("Temperature");
                temp = (float)temperature.getDouble("Temp");
                minTemp = (float)temperature.getDouble("MinTemp");
                maxTemp = (float)temperature.getDouble("MaxTemp");
            }
            {
                JSONObject clouds = json.getJSONObject("Clouds");
                cloudPerc = clouds.getInt("Perc");
            }
            {
                JSONObject wind = json.getJSONObject("Wind");
                windSpeed = (float)wind.getDouble("Speed");
                windDeg = (float)wind.getDouble("Deg");
                windChill = (float)wind.getDouble("Chill");
                windGust = (float)wind.getDouble("Gust");
            }
            {
                JSONObject location = json.getJSONObject("Location");
                longitude = (float)location.getDouble("Longitude");
                latitude = (float)location.getDouble("Latitude");
                sunset = location.getLong("Sunset");
                sunrise =location.getLong("Sunrise");
                country = location.getString("Country");
                city = location.getString("City");
                region = location.getString("Region");
                population = location.getLong("Population");
                {
                    JSONObject astronomy = location.getJSONObject("Astronomy");
                    moonAge = astronomy.getString("MoonAge");
                    percIllum = astronomy.getString("PercIllum");
                    moonPhaseDescr = astronomy.getString("MoonPhaseDescr");
                    hemisphere = astronomy.getString("Hemishpere");
                }
            }
            {
                JSONObject condition = json.getJSONObject("Condition");
                weatherId = condition.getInt("WeatherId");
                this.condition = condition.getString("Condition");
                descr = condition.getString("Descr");
                icon = condition.getString("Icon");
                pressure = (float)condition.getDouble("Pressure");
                humidity = (float)condition.getDouble("Humidity");
                visibility = (float)condition.getDouble("Visibility");
                pressureTrend = condition.getInt("PressureTrend");
                feelsLike = (float)condition.getDouble("FeelsLike");
                uv = (float)condition.getDouble("UV");
                dewPoint = (float)condition.getDouble("DewPoint");
                heatIndex = condition.getString("HeatIndex");
                solarRadiation = condition.getString("SolarRadiation");
                pressureSeaLevel = (float)condition.getDouble("PressureSeaLevel");
                pressureGroundLevel = (float)condition.getDouble("PressureGroundLevel");
                {
                    // The code and resource id are restored exactly as found and are not checked
                    // against weatherId.
                    JSONObject weatherCodeJson = condition.getJSONObject("WeatherCode");
                    weatherCode = weatherCodeJson.getInt("Code");
                    weatherResId = weatherCodeJson.getInt("ResID");
                }
            }
            {
                JSONObject rain = json.getJSONObject("Rain");
                rain1Time = rain.getString("Rain1Time");
                rain1Amount = (float)rain.getDouble("Rain1Amount");
                rain1Chance = (float)rain.getDouble("Rain1Chance");
                rain2Time = rain.getString("Rain2Time");
                rain2Amount = (float)rain.getDouble("Rain2Amount");
                rain2Chance = (float)rain.getDouble("Rain2Chance");
            }
            {
                JSONObject snow = json.getJSONObject("Snow");
                snowTime = snow.getString("SnowTime");
                snowAmount = (float)snow.getDouble("SnowAmount");
            }
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    // Maps a condition id to its WeatherCode; unknown ids throw.
    private WeatherCode weatherCodeFor(int weatherId) {
        // Ids are grouped by hundreds: 2xx are thunderstorm codes, 3xx drizzle, 5xx rain and
        // showers, 6xx snow and sleet, 7xx fog, haze, smoke and dust, 800 to 804 sun and clouds,
        // and 900 to 906 extreme events. Each id is listed individually, so an unlisted neighbour
        // such as 505 or 904 falls through to the default branch.
        switch (weatherId) {
            case 200:
            case 210:
            case 211:
            case 232:
                return WeatherCode.THUNDERSTORMS;
            // These ids return the same THUNDERSTORMS code as the group above; for example, 201
            // and 200 map identically.
            case 201:
            case 202:
            case 230:
            case 231:
                return WeatherCode.THUNDERSTORMS;
            // 212 is the only id mapped to SEVERE_THUNDERSTORMS, and 221 the only one mapped to
            // SCATTERED_THUNDERSTORMS.
            case 212:
                return WeatherCode.SEVERE_THUNDERSTORMS;
            case 221:
                return WeatherCode.SCATTERED_THUNDERSTORMS;
            case 300:
            case 301:
            case 302:
            case 310:
            case 311:
            case 312:
            case 313:
            case 315:
                return WeatherCode.DRIZZLE;
            case 314:
                return WeatherCode.FREEZING_DRIZZLE;
            case 500:
            case 501:
            case 520:
                return WeatherCode.SHOWERS;
            case 502:
            case 503:
            case 504:
            case 521:
            case 522:
                return WeatherCode.HEAVY_SHOWERS;
            case 511:
                return WeatherCode.FREEZING_RAIN;
            case 531:
                return WeatherCode.SCATTERED_SHOWERS;
            case 600:
            case 601:
            case 620:
                return WeatherCode.SNOW;
            case 602:
            case 622:
                return WeatherCode.HEAVY_SNOW;
            case 611:
                return WeatherCode.SLEET;
            case 615:
            case 616:
                return WeatherCode.MIXED_RAIN_SNOW;
            case 621:
                return WeatherCode.SNOW_SHOWERS;
            // 701 and 741 both map to FOGGY, while 711 and 721 get their own codes.
            case 701:
                return WeatherCode.FOGGY;
            case 711:
                return WeatherCode.HAZE;
            case 721:
                return WeatherCode.SMOKY;
            case 741:
                return WeatherCode.FOGGY;
            case 761:
                return WeatherCode.DUST;
            case 800:
                return WeatherCode.SUNNY;
            // 801 maps to MOSTLY_CLOUDY_DAY, while 802, 803 and 804 all collapse to CLOUDY.
            case 801:
                return WeatherCode.MOSTLY_CLOUDY_DAY;
            case 802:
            case 803:
            case 804:
                return WeatherCode.CLOUDY;
            case 900:
                return WeatherCode.TORNADO;
            case 901:
                return WeatherCode.TROPICAL_STORM;
            case 902:
                return WeatherCode.HURRICANE;
            case 903:
                return WeatherCode.COLD;
            case 905:
                return WeatherCode.WINDY;
            case 906:
                return WeatherCode.HAIL;
            // Reached for any id not listed, including 0 and negative values. The exception is not
            // caught in toWeather, so it reaches that method's caller.
            default:
                throw new UnsupportedOperationException();
        }
    }
}
