/*
 * Builds the last screen of the consent flow, listing every consent item held by the host activity
 * and letting the user finish. The Done button and the title, description and button texts all
 * depend on hasMandatoryWarning: with no warning item, the click saves the consent items and sets
 * the setup flag before finishing; with one, it finishes without saving. The privacy link opens
 * the activity's global privacy URL and is hidden when that URL is null or empty.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;
import net.garvilia.lib.gdprlib.consent.GDPRConsentSummaryAdapter;

/**
 * Reads all of its data through getGDPRActivity(), so it only works while attached to that host
 * activity.
 */
public class GDPRConsentSummaryFragment extends GDPRBaseFragment
{
    RecyclerView mviewConsentItems;
    Button mbtnDone;
    
    private RecyclerView.Adapter mobjAdapter;
    private RecyclerView.LayoutManager mobjLayoutManager;
  
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View objRoot = inflater.inflate(R.layout.gdpr_frag_consent_final, container, false); 

        /* Find the recycler view and set up it's display */
        mviewConsentItems = objRoot.findViewById(R.id.viewConsentList);
        // The adapter is built on the list returned by getConsentItems, the same source
        // hasMandatoryWarning scans, so the rows shown match what the Done button checks.
        mobjAdapter = new GDPRConsentSummaryAdapter(getGDPRActivity().getConsentItems());
        mobjLayoutManager = new LinearLayoutManager(getContext());
        mviewConsentItems.setLayoutManager(mobjLayoutManager);
        mviewConsentItems.setItemAnimator(new DefaultItemAnimator());
        mviewConsentItems.setAdapter(mobjAdapter);
        mviewConsentItems.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mobjAdapter.notifyDataSetChanged();
        
        /* Handle when the user clicks on the done button */
        mbtnDone = objRoot.findViewById(R.id.btnGDPRDone);
        mbtnDone.setOnClickListener
        (
            new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // When any item carries the mandatory warning, the items are not written and
                    // the setup flag is not set here, yet finishGDPR still runs, so the user
                    // leaves the flow without a saved consent.
                    if(!hasMandatoryWarning())
                    {
                        getGDPRActivity().writeConsentItems();  /* Write out the user's consent items */
                        getGDPRActivity().getPreferences().setSetup(true);
                    }
                    getGDPRActivity().finishGDPR();
                }
            }
        );

        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_title_privacy_summary));

        // Set up the title text
        TextView txtSummaryTitle =objRoot.findViewById(R.id.txtSummaryTitle);
        TextView txtSummary = objRoot.findViewById(R.id.txtSummaryDesc);

        // This is the same check as in the click handler, so the button reads "exit" exactly when
        // a click would skip saving; the texts are chosen once, when the view is created.
        if(!hasMandatoryWarning())
        {
            txtSummaryTitle.setText(getString(R.string.gdpr_summary_title));
            txtSummary.setText(getString(R.string.gdpr_summary_desc));
            mbtnDone.setText(getString(R.string.gdpr_done));
        }
        else
        {
            txtSummaryTitle.setText(getString(R.string.gdpr_summary_warning_title));
            txtSummary.setText(getString(R.string.gdpr_summary_warning_desc));
            mbtnDone.setText(getString(R.string.gdpr_exit));
        }

        /* Handle when a user clicks on the privacy Policy link */
        TextView txtLink = objRoot.findViewById(R.id.txtReviewPrivacy);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Open the browser to the new page 
                    Intent objBrowser = new Intent(Intent.ACTION_VIEW);
                    objBrowser.setData(Uri.parse(getGDPRActivity().getGlobalPrivacyURL()));
                    startActivity(objBrowser);
                }
                catch (Exception eError)
                {
                    getGDPRActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        /* If there is no privacy URL, don't show the link */
        if((getGDPRActivity().getGlobalPrivacyURL() == null) || (getGDPRActivity().getGlobalPrivacyURL().isEmpty()))
        {
            // The null test comes first and short-circuits, so isEmpty is never called on a null
            // URL; an empty or null URL would give the link nothing to open.
            txtLink.setVisibility(View.GONE);
        }
        else
        {
            txtLink.setVisibility(View.VISIBLE);
        }

        return objRoot;
    }
    
    /**
     * This method goes through the consent items and determines if any are set as seriously mandatory
     * @return True if any consent item has the mandatory warning flag enabled, false otherwise
     */
    private boolean hasMandatoryWarning()
    {
        // Stops at the first matching item: for items [A without the warning, B with it], it
        // returns true at B. An empty list returns false, so the Done button then saves and marks
        // setup.
        for (GDPRConsentItem objItem : getGDPRActivity().getConsentItems())
        {
            if(objItem.isMandatoryWarning())
            {
                return true;
            }
        }
        return false;
    }
}
