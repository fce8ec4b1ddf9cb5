package net.garvilia.lib.gdprlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.activity.GDPRMainActivity;
import net.garvilia.lib.gdprlib.checker.EuropeanUser;
import net.garvilia.lib.gdprlib.checker.EuropeanUserChecker;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;
import net.garvilia.lib.gdprlib.consent.GDPRConsentManager;
import net.garvilia.lib.gdprlib.preferences.GDPRPrefs;

/**
 * GDPR library helper class.
 */
public class GDPRLibHelper
{
    /** IDs of consent items which will be used. By default every pre-defined consent item is used. */
    private String mstrConsentItems = "";
    /** URL for the global privacy policy displayed to user. */
    private String mstrGlobalPrivacyURL = "";
    /** App package name (e.g. com.example.app) passed to the GDPR activity */
    private String mstrAppPackage = "";
    /** App name (e.g. MyAppName) passed to the GDPR activity */
    private String mstrAppName = "";
    /** Preferences interface which will be used to interact with the system preferences */
    private GDPRPrefs mobjPreferences;
    /** Consent manager that will create/remove/alter the consent items */
    private GDPRConsentManager mobjConsentManager;
    /** Result of the European user check */
    private EuropeanUser mobjEUUser = null;

    /**
     * Creates a library object to manage automatically the GDPR requirements
     * @param objContext Android activity context
     */
    public GDPRLibHelper(Context objContext)
    {
        mobjPreferences = new GDPRPrefs(objContext);
        mobjConsentManager = new GDPRConsentManager(objContext);
        // This replaces the empty field default, so every pre-defined item is used unless
        // setConsentItemsString changes it.
        mstrConsentItems = "ALL";
        // The region check runs only once, here. Every later isUserEU or isUserUnknown call
        // returns this cached result, so a change of location is not seen until a new helper is
        // built.
        mobjEUUser = EuropeanUserChecker.isEU(objContext);
    }

    /**
     * Checks whether the user's country check was unable to determine his location
     * @return true if unable to determine, false if otherwise
     */
    public boolean isUserUnknown()
    {
        return mobjEUUser.mbolError;
    }

    /**
     * Checks whether the user is inside GDPR region
     * @return true if it's a European user, false otherwise
     */
    public boolean isUserEU()
    {
        return mobjEUUser.mbolIsEU;
    }

    /**
     * Checks whether the user should prompt the consent activity
     * @return true if needs to start activity, false if not
     */
    public boolean mustStartConsent()
    {
        if(mobjPreferences.isSetup())
        {
            return false; //Already completed consent
        }
        // A failed location check counts the same as an EU user, so the consent flow is shown
        // whenever the region cannot be ruled out.
        return isUserEU() || isUserUnknown();
    }

    /**
     * Checks whether the user should be able to edit his consents
     * @return true if user must be allowed to edit, false otherwise
     */
    public boolean mustProvideEditing()
    {
        // This is the reverse of mustStartConsent for the same users: editing is offered only once
        // setup is complete.
        return (isUserEU() || isUserUnknown()) && mobjPreferences.isSetup();
    }

    /**
     * Sets the global app privacy policy to show at the GDPR activity.
     * @param strURL URL that will be used to open the app's privacy policy.
     */
    public void setGlobalPrivacyURL(String strURL)
    {
        mstrGlobalPrivacyURL = strURL;
    }

    /**
     * Sets the app package that will be passed to the GDPR activity.
     * @param strPackage App package (e.g. com.example.app) to use
     */
    public void setAppPackage(String strPackage)
    {
        mstrAppPackage = strPackage;
    }

    /**
     * Sets the app name that will be passed to the GDPR activity.
     * @param strName App name (e.g. MyAppName) to use
     */
    public void setAppName(String strName)
    {
        mstrAppName = strName;
    }

    /**
     * Sets the IDs of the consent items to be used.
     * If multiple IDs are needed they should be separated with a pipe (|).
     * The string "ALL" symbols all predetermined items.
     * @param strConsents String including all IDs to be added
     */
    public void setConsentItemsString(String strConsents)
    {
        mstrConsentItems = strConsents;
    }

    /**
     * Check whether a consent item has been agreed.
     * @param strConsentItemID ID of the consent item
     * @return true if agreed, false otherwise
     */
    public boolean isConsentItemAgreed(String strConsentItemID)
    {
        GDPRConsentItem objItem = getConsentItem(strConsentItemID);
        return objItem != null && objItem.hasAgreed();
    }

    /**
     * Gets a consent item based on the given ID
     * @param strConsentItemID ID of the consent item
     * @return the consent item or null if not existing
     */
    public GDPRConsentItem getConsentItem(String strConsentItemID)
    {
        // Each lookup reloads every item from preferences. Callers that check several IDs pay that
        // cost once per ID.
        ArrayList<GDPRConsentItem> arrAllItems = loadConsentItems();

        for(GDPRConsentItem objItem : arrAllItems)
        {
            // Matching ignores case, and the first match wins if IDs repeat. When nothing matches,
            // the result is null.
            if(objItem.mstrId.equalsIgnoreCase(strConsentItemID))
            {
                return objItem;
            }
        }
        return null;
    }

    /**
     * Gets all configured consent items
     * @return array with all consent items loaded from the preferences
     */
    public ArrayList<GDPRConsentItem> loadConsentItems()
    {
        // The item list is rebuilt from the ID string on every call and then overlaid with the
        // saved state. Changes made through setConsentItemsString take effect on the next load.
        mobjConsentManager.generateConsentItems(mstrConsentItems);
        ArrayList<GDPRConsentItem> arrItems = mobjConsentManager.getConsentItems();

        //Load last saved state
        for(GDPRConsentItem objItem : arrItems)
        {
            objItem.readFromPrefs(mobjPreferences);
        }
        return arrItems;
    }

    /**
     * Gets the preferences interface that interacts with the saved data
     * @return the {@link GDPRPrefs} interface
     */
    public GDPRPrefs getPreferences()
    {
        return mobjPreferences;
    }

    /**
     * Gets the consent manager that creates/removes/alters consent items
     * @return the {@link GDPRConsentManager} interface
     */
    public GDPRConsentManager getConsentManager()
    {
        return mobjConsentManager;
    }

    /**
     * <p>Starts the GDPR activity</p>
     * @param objContext Current activity
     */
    public void startGDPRActivity(Activity objContext)
    {
        objContext.startActivity(createGDPRActivityIntent(objContext));
    }

    /**
     * <p>Starts the GDPR activity expecting a result to the callback, like startActivityForResult does</p>
     * @param objContext Current activity
     * @param intRequestCode When the request is finished, the onActivityResult() of the parent activity will receive this value
     */
    public void startGDPRActivityWithResult(Activity objContext, int intRequestCode)
    {
        objContext.startActivityForResult(createGDPRActivityIntent(objContext), intRequestCode);
    }

    /**
     * Creates an activity intent with all the required data for the GDPR activity to start properly.
     * @param objContext Current activity
     * @return the created {@link Intent}
     */
    private Intent createGDPRActivityIntent(Activity objContext)
    {
        Intent objIntent = new Intent(objContext, GDPRMainActivity.class);
        // This setup flag is a snapshot taken when the intent is built. The activity checks it
        // again against its own preferences before it skips the first-run screens.
        objIntent.putExtra(GDPRMainActivity.GDPR_INTENT_SETUP, mobjPreferences.isSetup());
        // Items are regenerated here but not read from preferences. GDPRMainActivity reads their
        // saved state itself after it unpacks them.
        mobjConsentManager.generateConsentItems(mstrConsentItems);
        objIntent.putParcelableArrayListExtra(GDPRMainActivity.GDPR_INTENT_CONSENT_ITEMS, mobjConsentManager.getConsentItems());
        objIntent.putExtra(GDPRMainActivity.GDPR_INTENT_GLOBAL_PRIVACY_URL, mstrGlobalPrivacyURL);
        objIntent.putExtra(GDPRMainActivity.GDPR_INTENT_APP_PACKAGE, mstrAppPackage);
        objIntent.putExtra(GDPRMainActivity.GDPR_INTENT_APP_NAME, mstrAppName);
        return objIntent;
    }

    /**
     * Dismisses the preferences interface and the consent manager.
     * The current object cannot be reused afterwards.
     */
    public void dismiss()
    {
        // The null checks let dismiss be called more than once. Any later call does nothing.
        if(mobjPreferences != null)
        {
            mobjPreferences.dismiss();
            mobjPreferences = null;
        }
        if(mobjConsentManager != null)
        {
            mobjConsentManager.dismiss();
            mobjConsentManager = null;
        }
    }
}
