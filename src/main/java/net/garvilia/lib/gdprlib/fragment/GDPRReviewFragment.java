package net.garvilia.lib.gdprlib.fragment;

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

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;
import net.garvilia.lib.gdprlib.consent.GDPRConsentReviewAdapter;
import net.garvilia.lib.gdprlib.consent.IGDPRConsentReviewClickListener;

/**
 * Review screen listing every consent item from the activity. Tapping a non-mandatory item opens
 * its edit screen.
 */
public class GDPRReviewFragment extends GDPRBaseFragment
{
    RecyclerView mviewConsentItems;
    
    private GDPRConsentReviewAdapter mobjAdapter;
    private RecyclerView.LayoutManager mobjLayoutManager;
  
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View objRoot = inflater.inflate(R.layout.gdpr_frag_review, container, false); 

        /* Find the recycler view and set up it's display */
        mviewConsentItems = objRoot.findViewById(R.id.viewConsentList);
        // The adapter shows the activity's full list, so a row position is also an index into that
        // list, which the click handler relies on.
        mobjAdapter = new GDPRConsentReviewAdapter(getGDPRActivity().getConsentItems());
        mobjLayoutManager = new LinearLayoutManager(getContext());
        mviewConsentItems.setLayoutManager(mobjLayoutManager);
        mviewConsentItems.setItemAnimator(new DefaultItemAnimator());
        mviewConsentItems.setAdapter(mobjAdapter);
        mviewConsentItems.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The listener field is assigned at construction, before onCreateView runs, so it is
        // already set here even though it is declared below.
        mobjAdapter.setListener(mobjConsentReviewListener); /* Respond to an onclick event */
        mobjAdapter.notifyDataSetChanged();
        
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_review_bar));

        /* Handle when the user clicks on the done button */
        Button objDone = objRoot.findViewById(R.id.btnGDPRDone);
        objDone.setOnClickListener
        (
            new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                    /* Go back to the opener */
                    getGDPRActivity().onBackPressed();
                }
            }
        );

        return objRoot;
    }
    
    /**
     * An onclick listener to handle when the user clicks on a consent item
     */
    IGDPRConsentReviewClickListener mobjConsentReviewListener = new IGDPRConsentReviewClickListener()
    {
        /**
         * This method is called when the user clicks on the link to allow them to modify their consent choice
         * @param intPosition The position of the consent item whose link was clicked
         */
        @Override
        public void onConsentItemClicked(int intPosition)
        {
            // Mandatory items cannot be changed; a tap on one does nothing.
            if(!getGDPRActivity().getConsentItems().get(intPosition).isMandatory())
            {
                getGDPRActivity().startConsentItemEditFragment(intPosition);
            }
        }
    };
}
