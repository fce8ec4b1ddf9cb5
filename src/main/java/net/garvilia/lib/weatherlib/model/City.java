/*
 * Carries a provider city's id, name and country code, all set in the constructor and read back
 * through getters. OpenweathermapProviderType builds it from forecast and city-search answers,
 * with id 0 when a forecast city has none.
 */
package net.garvilia.lib.weatherlib.model;

/**
 * A city as the provider knows it: its id, name and country code.
 */
public class City {
    protected long id = 0;
    protected String name = null;
    protected String country = null;

    public City(long id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}
