package net.garvilia.lib.gdprlib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class which is taking care of persisting settings of
 * user.
 *
 * Required by library.
 */
public class GDPRPrefs {

    /**
     * Preferences handler
     */
    SharedPreferences mobjPrefs = null;

    /**
     * Constructor
     *
     * @param currentContext Current context where preferences
     *                       will reside
     */
    public GDPRPrefs(Context currentContext) {
        // Every method here shares the private "gdpr_prefs" file, so a key passed to readInteger
        // or writeLong that equals "eucitizen", "underage" or "setup" reads or overwrites those
        // flags.
        mobjPrefs = currentContext.getSharedPreferences("gdpr_prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * Checks whether user has checked that is a EU citizen
     *
     * @return True if EU citizen is ON
     */
    public boolean isEUCitizen() {
       // Returns false until setEUCitizen has been called once, so an unanswered choice reads the
       // same as "not an EU citizen".
       return mobjPrefs.getBoolean("eucitizen", false);
    }

    /**
     * Checks wether user has checked that is under age
     *
     * @return True if under age
     */
    public boolean isUnderAge() {
        return mobjPrefs.getBoolean("underage", false);
    }

    /**
     * Checks whether settings were initially been set.
     *
     * @return True if this was done
     */
    public boolean isSetup() {
        return mobjPrefs.getBoolean("setup", false);
    }

    /**
     * Sets wether app has been checked.
     *
     * @param bValue Value to set
     */
    public void setSetup(boolean bValue) {
        SharedPreferences.Editor objEditor = mobjPrefs.edit();
        objEditor.putBoolean("setup", bValue);
        // apply writes in the background: later reads through this object see the value at once,
        // but it may not yet be saved to disk.
        objEditor.apply();
    }

    /**
     * Sets under age setting
     *
     * @param bValue Value to set
     */
    public void setUnderAge(boolean bValue) {
        SharedPreferences.Editor objEditor = mobjPrefs.edit();
        objEditor.putBoolean("underage", bValue);
        objEditor.apply();
    }

    /**
     * Sets EU citizen setting
     *
     * @param bValue Value to set
     */
    public void setEUCitizen(boolean bValue) {
        SharedPreferences.Editor objEditor = mobjPrefs.edit();
        objEditor.putBoolean("eucitizen", bValue);
        objEditor.apply();
    }

    /**
     * Dismisses preferences
     */
    public void dismiss() {
        // After this, every getter and setter dereferences null and throws NullPointerException,
        // so the instance cannot be used again.
        mobjPrefs = null;
    }

    /**
     * Reads an integer value from preferences storage
     *
     * @param strKey Key to read on
     * @param nDefValue Default value to return
     * @return Read value or default value
     */
    public int readInteger(String strKey, int nDefValue) {
        // Throws ClassCastException if the key was stored with another type, for example through
        // writeLong.
        return mobjPrefs.getInt(strKey, nDefValue);
    }

    /**
     * Writes an integer value to
     * preferences storage
     *
     * @param strKey Key to write on
     * @param nValue Value to write
     */
    public void writeInteger(String strKey, int nValue) {
        SharedPreferences.Editor objEditor = mobjPrefs.edit();
        objEditor.putInt(strKey, nValue);
        objEditor.apply();
    }

    /**
     * Reads a long value from preferences storage
     *
     * @param strKey Key to read on
     * @param nDefValue Default value to return
     * @return Read value or default value
     */
    public long readLong(String strKey, long nDefValue) {
        return mobjPrefs.getLong(strKey, nDefValue);
    }

    /**
     * Writes a long value to
     * preferences storage
     *
     * @param strKey Key to write on
     * @param nValue Value to write
     */
    public void writeLong(String strKey, long nValue) {
        SharedPreferences.Editor objEditor = mobjPrefs.edit();
        objEditor.putLong(strKey, nValue);
        objEditor.apply();
    }
}
