/*
 * Callback that receives the adapter position of the review row whose change button was tapped.
 */
package net.garvilia.lib.gdprlib.consent;

public interface IGDPRConsentReviewClickListener {

    void onConsentItemClicked(int intPosition);

}
