/*
 * Confirmation screen that lists the consent items in a vertical RecyclerView and lets the user
 * finish only after ticking an agreement checkbox. The checkbox listener shows or hides the done
 * button. The done button marks setup complete in the preferences and then calls finishGDPR.
 */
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItemAdapter;

public class GDPRConsentFragment extends GDPRBaseFragment {

    private RecyclerView.Adapter mobjAdapter = null;
    private RecyclerView.LayoutManager mobjLayoutManager = null;

    // the fragment view
    RecyclerView mviewConsentItems = null;
    /**
     * The checkbox and the done button are fields so that each one's listener can reach the other.
     */
    CheckBox mchkConsent = null;
    Button mbtnDone = null;

    //----------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: Inflate the list for the consent items
    //----------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        // create the view
        View view = layoutInflater.inflate(R.layout.gdpr_frag_consent, vgContainer, false);

        // set recycler view
        mviewConsentItems = (RecyclerView) view.findViewById(R.id.viewConsentList);
        mobjAdapter = new GDPRConsentItemAdapter(getGDPRActivity().getConsentItems());

        mobjLayoutManager = new LinearLayoutManager(getContext());
        mviewConsentItems.setLayoutManager(mobjLayoutManager);
        mviewConsentItems.setItemAnimator(new DefaultItemAnimator());
        mviewConsentItems.setAdapter(mobjAdapter);
        mviewConsentItems.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mobjAdapter.notifyDataSetChanged();

        // the checkbox
        mchkConsent = (CheckBox) view.findViewById(R.id.chkGDPRAgree);

        // The listener reads mbtnDone when it fires, not when it is attached. The field is
        // assigned a few lines below, before the view is returned and the user can tick the box.
        mchkConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // make visible
                    mbtnDone.setVisibility(View.VISIBLE);
                }
                else {

                    mbtnDone.setVisibility(View.GONE);
                }
            }
        });

        // finish button
        mbtnDone = (Button) view.findViewById(R.id.btnGDPRDone);

        mbtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checked test repeats the visibility rule, so a tap never finishes the flow
                // while the box is unticked.
                if (mchkConsent.isChecked()) {

                    // consent done, we are finished
                    getGDPRActivity().getPreferences().setSetup(true);

                    // and finish:
                    getGDPRActivity().finishGDPR();
                }
            }

        });

        // Starts hidden, so the done button appears only after the checkbox reports a change to
        // checked.
        mbtnDone.setVisibility(View.GONE);

        return view;
    }
}
