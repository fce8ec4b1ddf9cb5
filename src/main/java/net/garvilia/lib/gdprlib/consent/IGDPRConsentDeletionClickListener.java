package net.garvilia.lib.gdprlib.consent;

/**
 * Row callbacks keyed by the item's ID rather than its list position.
 */
public interface IGDPRConsentDeletionClickListener {

    void onConsentItemButtonClicked(String strItemID);
    void onConsentItemLinkClicked(String strItemID);
}
