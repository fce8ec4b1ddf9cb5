package net.garvilia.lib.gdprlib.consent;

/**
 * Row callbacks keyed by the item's name rather than its list position.
 */
public interface IGDPRConsentDeletionClickListener {

    void onConsentItemButtonClicked(String strItemName);
    void onConsentItemLinkClicked(String strItemName);
}
