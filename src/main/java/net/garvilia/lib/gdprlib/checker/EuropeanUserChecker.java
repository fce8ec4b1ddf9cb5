/*
 * Decides whether to treat the device user as being in the EU by trying three sources in order:
 * SIM country, network country, then the default time zone. The first source that matches returns
 * at once with mbolIsEU true. A thrown exception or a too-short zone ID only sets a local error
 * flag, so later sources still run. If nothing matched, any error yields EU with mbolError set;
 * otherwise the result is not EU.
 */
package net.garvilia.lib.gdprlib.checker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.TimeZone;

public class EuropeanUserChecker {

    private static String TAG = "EU checker";

    /**
     * Builds a fresh EuropeanUser per call, and every return path sets mbolIsEU explicitly, so its
     * true default never decides the result on its own.
     */
    public static EuropeanUser isEU (Context objContext) {

        EuropeanUser objEU = new EuropeanUser();
        boolean bolError = false;

        // 1st: check SIM Card if available
        try {
            TelephonyManager objTelMgr = (TelephonyManager) objContext.getSystemService(Context.TELEPHONY_SERVICE);

            String strSim = objTelMgr.getSimCountryIso();
            // Only a two-letter code is looked up; null or any other length falls through to the
            // network step without counting as an error.
            if ((strSim != null) && (strSim.length() == 2)) {
                if (EUCountry.contains(strSim.toUpperCase())) {
                    Log.v(TAG, "is EU User (sim)");
                    objEU.mbolIsEU = true;
                    return objEU; // found!
                }
            }
        }
        catch (Exception e) {
            bolError = true;
        }

        // 2nd: check if connected to network
        try {
            TelephonyManager objTelMgr = (TelephonyManager) objContext.getSystemService(Context.TELEPHONY_SERVICE);

            // CDMA phones and phones without a radio skip the network lookup silently, without
            // setting the error flag.
            if (objTelMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // CDMA phones are skipped

                if (objTelMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    // phones without a radio are skipped

                    String strNetwork = objTelMgr.getNetworkCountryIso();
                    if ((strNetwork != null) && (strNetwork.length() == 2)) {
                        if (EUCountry.contains(strNetwork.toUpperCase())) {
                            Log.v(TAG, "is EU User (network)");
                            objEU.mbolIsEU = true;
                            return objEU; // found!
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            bolError = true;
        }

        // 3rd: check timezone
        try {
            String strZone = TimeZone.getDefault().getID();
            strZone = strZone.toLowerCase();

            // A zone ID under ten characters, such as "UTC" (3), counts as an error rather than a
            // negative, so with no earlier match the final result is EU with mbolError set.
            if (strZone.length() < 10) {
                bolError = true;
            }
            else {
                // Substring test on the lowercased ID: "Europe/Berlin" becomes "europe/berlin" and
                // matches, while "America/New_York" (16 chars) passes the length test but does not
                // match.
                if (strZone.contains("euro")) {
                    Log.v(TAG, "is EU User (time)");
                    objEU.mbolIsEU = true;
                    return objEU; // found!
                }
            }
        }
        catch (Exception e) {
            bolError = true;
        }

        // 4th: handle error
        if (bolError) {
            // if an error happened and EU user has not been detected => return "EU User" to be sure
            Log.v(TAG, "is EU User (err)");
            objEU.mbolError = true;
            objEU.mbolIsEU = true;
            return objEU;
        }

        // 5th: no EU user found
        objEU.mbolIsEU = false;
        // Reached only when no source matched and no step failed.
        return objEU;
    }

    private enum EUCountry {

        AT,
        BE,
        BG,
        HR,
        CY,
        CZ,
        DK,
        EE,
        FI,
        FR,
        DE,
        GR,
        HU,
        IE,
        IT,
        LV,
        LT,
        LU,
        MT,
        NL,
        PL,
        PT,
        RO,
        SK,
        SI,
        ES,
        SE,
        GB,
        GF,
        PF,
        TF,
        EL,       // Greece
        UK,
        ME,       // Montenegro
        IS,
        AL,       // Albania
        RS,       // Serbia
        TR,       // Turkey
        MK       // Former Yugoslav Republic of Macedonia
        ;

        /**
         * Linear case-insensitive scan of the enum names; a null argument returns false because
         * equalsIgnoreCase(null) is false.
         */
        public static boolean contains(String s) {
            for (EUCountry e : values()) {
                if (e.name().equalsIgnoreCase(s)) {
                    return true;
                }
            }
            return false;
        }
    }
}
