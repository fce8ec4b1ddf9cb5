/*
 * Describes one consent item: display texts, icon, whether consent is mandatory, how its data can
 * be deleted, and the stored choice. The choice, must-delete flag and timestamp are persisted in
 * GDPRPrefs under keys built from mstrId plus a suffix, so mstrId must be set before any read or
 * write. The class is also Parcelable, and the parcel constructor and writeToParcel must keep the
 * same field order.
 */
package net.garvilia.lib.gdprlib.consent;

import android.os.Parcel;
import android.os.Parcelable;

import net.garvilia.lib.gdprlib.preferences.GDPRPrefs;

public class GDPRConsentItem implements Parcelable
{
    /**
     * mintAgreed is three-state: GDPR_CI_NULL means no choice yet, distinct from an explicit
     * disagree.
     */
    public  static final int    GDPR_CI_NULL                = -1;
    public  static final int    GDPR_CI_OPTIONAL            = 0;
    public  static final int    GDPR_CI_MANDATORY           = 1;

    public static final int     GDPR_CI_DISAGREE            = 0;
    public static final int     GDPR_CI_AGREE               = 1;

    public static final int     GDPR_CI_KEEP                = 0;
    public static final int     GDPR_CI_DELETE              = 1;

    public static final int     GDPR_CI_NO_DELETE_BTN       = 0;
    public static final int     GDPR_CI_HAS_DELETE_BTN      = 1;

    public String               mstrId;
    public int                  mintIcon      = 0;
    public String               mstrName;
    public String               mstrDesc;
    public String               mstrLongDesc;
    public String               mstrUrl;
    public String               mstrAgree;
    public String               mstrDisagree;

    public int                  mintMandatory = GDPR_CI_OPTIONAL;
    public int                  mintAgreed    = GDPR_CI_NULL;

    public String               mstrDeleteDesc;
    public String               mstrDeleteUrl   = "";
    public int                  mintDeleteButton = GDPR_CI_NO_DELETE_BTN;

    public int                  mintMustDelete  = GDPR_CI_KEEP;
    /**
     * Seconds since the epoch at the last writeSingle, or -1 if never stored.
     */
    public long                 mlonTimestamp   = -1;



    public GDPRConsentItem() {
    }

    public boolean mustDelete() {
        return (mintMustDelete == GDPR_CI_DELETE);
    }

    public boolean hasDeleteButton() {
        return (mintDeleteButton == GDPR_CI_HAS_DELETE_BTN);
    }

    /**
     * A null or empty URL means no deletion link is shown.
     */
    public boolean hasDeleteLink() {
        return ((mstrDeleteUrl != null) && (!mstrDeleteUrl.isEmpty()));
    }

    /**
     * Both flag setters persist immediately, unlike the agreement setters, which change only the
     * field until writeToPrefs or writeSingle is called.
     */
    public void setMustDeleteFlag(GDPRPrefs prefs) {
        mintMustDelete = GDPR_CI_DELETE;
        writeMustDeleteFlag(prefs);
    }

    public void resetMustDeleteFlag(GDPRPrefs prefs) {
        mintMustDelete = GDPR_CI_KEEP;
        writeMustDeleteFlag(prefs);
    }

    public void writeMustDeleteFlag(GDPRPrefs prefs) {
        prefs.writeInteger(mstrId + "_delete", mintMustDelete);
    }

    /**
     * Stamps the current time in seconds (milliseconds divided by 1000) before saving, so the
     * display shows when the choice was made.
     */
    public void writeSingle(GDPRPrefs prefs) {
        mlonTimestamp = System.currentTimeMillis() / 1000;
        writeToPrefs(prefs);
    }

    /**
     * With mstrId "ADMOB" the keys are "ADMOB_agreed", "ADMOB_delete" and "ADMOB_tstamp"; missing
     * keys give unset, keep and -1.
     */
    public void readFromPrefs(GDPRPrefs prefs) {

        mintAgreed    = prefs.readInteger(mstrId + "_agreed", GDPR_CI_NULL);

        mintMustDelete  = prefs.readInteger(mstrId + "_delete", GDPR_CI_KEEP);
        mlonTimestamp   = prefs.readLong(mstrId + "_tstamp", -1);
    }

    /**
     * Writes agreement and timestamp only; the must-delete flag is stored separately by
     * writeMustDeleteFlag.
     */
    public void writeToPrefs(GDPRPrefs prefs) {

        prefs.writeInteger(mstrId + "_agreed", mintAgreed);
        prefs.writeLong(mstrId + "_tstamp", mlonTimestamp);
    }

    public boolean isMandatory() {
        return (mintMandatory == GDPR_CI_MANDATORY);
    }

    /**
     * True only for a mandatory item that is not agreed, whether it was refused or never answered.
     */
    public boolean isMandatoryWarning() {

        if (isMandatory()) {
            return !hasAgreed();
        }
        else {
            return false;
        }
    }

    public void setAgreed() {
        mintAgreed = GDPR_CI_AGREE;
    }
    public boolean hasAgreed() {
        return (mintAgreed == GDPR_CI_AGREE);
    }
    /**
     * An unset item is neither agreed nor disagreed; isSet tells it apart.
     */
    public boolean hasDisagreed() {
        return (mintAgreed == GDPR_CI_DISAGREE);
    }
    public void setDisagreed() {
        mintAgreed = GDPR_CI_DISAGREE;
    }
    public void unset() {
        mintAgreed = GDPR_CI_NULL;
    }
    public boolean isSet() {
        return (mintAgreed != GDPR_CI_NULL);
    }

    public static final Creator<GDPRConsentItem> CREATOR = new Creator<GDPRConsentItem>() {
        @Override
        public GDPRConsentItem createFromParcel(Parcel in) {
            return new GDPRConsentItem(in);
        }

        @Override
        public GDPRConsentItem[] newArray(int size) {
            return new GDPRConsentItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would shift every later value.
     */
    protected GDPRConsentItem(Parcel in) {
        mstrId = in.readString();
        mintIcon = in.readInt();
        mstrName = in.readString();
        mstrDesc = in.readString();
        mstrLongDesc = in.readString();
        mstrUrl = in.readString();
        mstrAgree = in.readString();
        mstrDisagree = in.readString();
        mintMandatory = in.readInt();
        mintAgreed = in.readInt();
        mstrDeleteDesc = in.readString();
        mstrDeleteUrl = in.readString();
        mintDeleteButton = in.readInt();
        mintMustDelete = in.readInt();
        mlonTimestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(mstrId);
        parcel.writeInt(mintIcon);
        parcel.writeString(mstrName);
        parcel.writeString(mstrDesc);
        parcel.writeString(mstrLongDesc);
        parcel.writeString(mstrUrl);
        parcel.writeString(mstrAgree);
        parcel.writeString(mstrDisagree);
        parcel.writeInt(mintMandatory);
        parcel.writeInt(mintAgreed);
        parcel.writeString(mstrDeleteDesc);
        parcel.writeString(mstrDeleteUrl);
        parcel.writeInt(mintDeleteButton);
        parcel.writeInt(mintMustDelete);
        parcel.writeLong(mlonTimestamp);
    }
}
