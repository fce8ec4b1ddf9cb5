package net.garvilia.app.weatherstation;

public class LanguageCodes{
    /**
     * Indexed by settings.languageIndex. "xx" at index 0 keeps the device's default locale.
     */
    public static final String[] LANGUAGE_CODES = {"xx","en","fr","es","de","it","pt","ru"};
}
