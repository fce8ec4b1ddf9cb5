/*
 * Builds the consent items an app asks for from a pipe-separated list of ids, filling texts from
 * string resources and fixing per service whether consent is mandatory, which deletion link
 * applies and whether a delete button is shown. Callers run generateConsentItems, then read the
 * list with getConsentItems, and call dismiss when done, after which the manager must not be used
 * to generate items again.
 */
package net.garvilia.lib.gdprlib.consent;

import android.content.Context;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.R;

public class GDPRConsentManager
{
    /**
     * These ids also serve as item ids and preference key prefixes, and generateConsentItem
     * matches them case-sensitively.
     */
    public  static final String CONSENT_ITEM_ADMOB      = "ADMOB";
    public  static final String CONSENT_ITEM_ANALYTICS  = "ANALYTICS";
    public  static final String CONSENT_ITEM_FIREBASE   = "FIREBASE";
    public  static final String CONSENT_ITEM_MAPS       = "MAPS";


    private Context                     mobjContext = null;
    private ArrayList<GDPRConsentItem>  marrConsentItems = new ArrayList<>();


    public GDPRConsentManager(Context objContext) {

        mobjContext = objContext;
    }

    public ArrayList<GDPRConsentItem> getConsentItems() {
        return marrConsentItems;
    }

    /**
     * The input is split on "|"; only a single token equal to "ALL" in any case yields all four
     * items. Other tokens are matched exactly, unknown ones dropped and repeats kept: "ADMOB|MAPS"
     * gives two items, "admob" none, and "ALL|MAPS" only MAPS because ALL is recognised only
     * alone. An empty string gives an empty list; null throws.
     */
    public void generateConsentItems(String strConsent) {

        // A new list replaces the old one, so a list fetched earlier through getConsentItems keeps
        // its previous contents.
        marrConsentItems = new ArrayList<>();

        // The bar is escaped because split takes a regular expression, where an unescaped bar
        // would split between every character.
        String[]    arrItems = strConsent.split("\\|");

        if ((arrItems.length == 1) && (arrItems[0].equalsIgnoreCase("ALL"))) {

            marrConsentItems.addAll(generateAllConsentItems());
        }
        else {

            for (String strItem : arrItems) {

                GDPRConsentItem objItem = generateConsentItem(strItem);
                if (objItem != null) {
                    marrConsentItems.add(objItem);
                }
            }
        }
    }

    /**
     * Fixed order ADMOB, ANALYTICS, FIREBASE, MAPS; none of these ids can produce null here.
     */
    private ArrayList<GDPRConsentItem> generateAllConsentItems() {

        ArrayList<GDPRConsentItem> arrItems = new ArrayList<>();
        arrItems.add(generateConsentItem(CONSENT_ITEM_ADMOB));
        arrItems.add(generateConsentItem(CONSENT_ITEM_ANALYTICS));
        arrItems.add(generateConsentItem(CONSENT_ITEM_FIREBASE));
        arrItems.add(generateConsentItem(CONSENT_ITEM_MAPS));

        return arrItems;
    }

    /**
     * Returns null for any id that is not one of the four constants, which generateConsentItems
     * filters out.
     */
    private GDPRConsentItem generateConsentItem(String strItem) {

        GDPRConsentItem objItem = null;

        if (strItem.equals(CONSENT_ITEM_ADMOB)) {

            objItem = new GDPRConsentItem();
            objItem.mstrId          = CONSENT_ITEM_ADMOB;
            objItem.mstrName        = mobjContext.getString(R.string.gdpr_consent_admob_name);
            objItem.mstrDesc        = mobjContext.getString(R.string.gdpr_consent_admob_desc);
            objItem.mstrLongDesc    = mobjContext.getString(R.string.gdpr_consent_admob_long_desc);
            objItem.mstrUrl         = mobjContext.getString(R.string.gdpr_consent_admob_url);
            objItem.mstrAgree       = mobjContext.getString(R.string.gdpr_consent_admob_agree);
            objItem.mstrDisagree    = mobjContext.getString(R.string.gdpr_consent_admob_disagree);
            objItem.mintMandatory   = GDPRConsentItem.GDPR_CI_OPTIONAL;

            objItem.mstrDeleteDesc   = mobjContext.getString(R.string.gdpr_consent_admob_deletedesc);
            objItem.mstrDeleteUrl    = "https://myaccount.google.com/";
            // Deletion options differ by service: ADMOB and MAPS get an account link and no
            // button, ANALYTICS neither, FIREBASE only the delete button.
            objItem.mintDeleteButton = GDPRConsentItem.GDPR_CI_NO_DELETE_BTN;

            objItem.mintIcon      = R.drawable.admob;
        }
        else if (strItem.equals(CONSENT_ITEM_ANALYTICS)) {

            objItem = new GDPRConsentItem();
            objItem.mstrId          = CONSENT_ITEM_ANALYTICS;
            objItem.mstrName        = mobjContext.getString(R.string.gdpr_consent_analytics_name);
            objItem.mstrDesc        = mobjContext.getString(R.string.gdpr_consent_analytics_desc);
            objItem.mstrLongDesc    = mobjContext.getString(R.string.gdpr_consent_analytics_long_desc);
            objItem.mstrUrl         = mobjContext.getString(R.string.gdpr_consent_analytics_url);
            objItem.mstrAgree       = mobjContext.getString(R.string.gdpr_consent_analytics_agree);
            objItem.mstrDisagree    = mobjContext.getString(R.string.gdpr_consent_analytics_disagree);
            objItem.mintMandatory   = GDPRConsentItem.GDPR_CI_OPTIONAL;

            objItem.mstrDeleteDesc  = mobjContext.getString(R.string.gdpr_consent_analytics_deletedesc);
            objItem.mstrDeleteUrl   = "";
            objItem.mintDeleteButton = GDPRConsentItem.GDPR_CI_NO_DELETE_BTN;

            objItem.mintIcon      = R.drawable.analytics;
        }
        else if (strItem.equals(CONSENT_ITEM_FIREBASE)) {

            objItem = new GDPRConsentItem();
            objItem.mstrId          = CONSENT_ITEM_FIREBASE;
            objItem.mstrName        = mobjContext.getString(R.string.gdpr_consent_firebase_name);
            objItem.mstrDesc        = mobjContext.getString(R.string.gdpr_consent_firebase_desc);
            objItem.mstrLongDesc    = mobjContext.getString(R.string.gdpr_consent_firebase_long_desc);
            objItem.mstrUrl         = mobjContext.getString(R.string.gdpr_consent_firebase_url);
            objItem.mstrAgree       = mobjContext.getString(R.string.gdpr_consent_firebase_agree);
            objItem.mstrDisagree    = mobjContext.getString(R.string.gdpr_consent_firebase_disagree);
            objItem.mintMandatory   = GDPRConsentItem.GDPR_CI_OPTIONAL;

            objItem.mstrDeleteDesc  = mobjContext.getString(R.string.gdpr_consent_firebase_deletedesc);
            objItem.mstrDeleteUrl   = "";
            objItem.mintDeleteButton = GDPRConsentItem.GDPR_CI_HAS_DELETE_BTN;

            objItem.mintIcon      = R.drawable.firebase;

        }
        else if (strItem.equals(CONSENT_ITEM_MAPS)) {

            objItem = new GDPRConsentItem();
            objItem.mstrId          = CONSENT_ITEM_MAPS;
            objItem.mstrName        = mobjContext.getString(R.string.gdpr_consent_maps_name);
            objItem.mstrDesc        = mobjContext.getString(R.string.gdpr_consent_maps_desc);
            objItem.mstrLongDesc    = mobjContext.getString(R.string.gdpr_consent_maps_long_desc);
            objItem.mstrUrl         = mobjContext.getString(R.string.gdpr_consent_maps_url);
            objItem.mstrAgree       = mobjContext.getString(R.string.gdpr_consent_maps_agree);
            objItem.mstrDisagree    = mobjContext.getString(R.string.gdpr_consent_maps_disagree);
            // MAPS is the only item built as mandatory, so it alone can show the warning image
            // when not agreed.
            objItem.mintMandatory   = GDPRConsentItem.GDPR_CI_MANDATORY;

            objItem.mstrDeleteDesc  = mobjContext.getString(R.string.gdpr_consent_maps_deletedesc);
            objItem.mstrDeleteUrl   = "https://myaccount.google.com/";
            objItem.mintDeleteButton = GDPRConsentItem.GDPR_CI_NO_DELETE_BTN;

            objItem.mintIcon      = R.drawable.maps;
        }

        return objItem;
    }

    /**
     * Drops the context and the list; afterwards getConsentItems returns null and building any
     * known item throws, since it reads strings through the null context.
     */
    public void dismiss() {

        mobjContext = null;
        marrConsentItems = null;
    }
}
