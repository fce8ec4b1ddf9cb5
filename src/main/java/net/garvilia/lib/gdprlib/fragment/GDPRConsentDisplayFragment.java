/*
 * Shows a read-only view of all consent items together with the device identifier. It builds a
 * vertical RecyclerView with divider lines over the activity's consent item list, wrapped in a
 * display adapter, and sets the screen title. Tapping OK leaves the screen through the activity's
 * back handling.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.os.Bundle;
import android.provider.Settings;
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
import net.garvilia.lib.gdprlib.consent.GDPRConsentDisplayAdapter;

public class GDPRConsentDisplayFragment extends GDPRBaseFragment {

    private RecyclerView.Adapter mobjAdapter = null;
    private RecyclerView.LayoutManager mobjLayoutManager = null;

    // the fragment view
    RecyclerView mviewConsentItems = null;

    //----------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: Inflate the list for the consent items
    //----------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        // create the view
        View view = layoutInflater.inflate(R.layout.gdpr_frag_consent_view, vgContainer, false);

        // set recycler view
        mviewConsentItems = (RecyclerView) view.findViewById(R.id.viewConsentList);
        mobjAdapter = new GDPRConsentDisplayAdapter(getGDPRActivity().getConsentItems());

        mobjLayoutManager = new LinearLayoutManager(getContext());
        // The RecyclerView lays out no rows until a layout manager is set. A vertical linear
        // layout combined with the divider decoration gives one separated row per item.
        mviewConsentItems.setLayoutManager(mobjLayoutManager);
        mviewConsentItems.setItemAnimator(new DefaultItemAnimator());
        mviewConsentItems.setAdapter(mobjAdapter);
        mviewConsentItems.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mobjAdapter.notifyDataSetChanged();

        // set title, just in case
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_view_bar));

        // show device
        TextView txtDevice = (TextView) view.findViewById(R.id.txtViewDevice);

        // Settings.Secure.ANDROID_ID is the device's identifier string; it is appended after the
        // label with a single space between them.
        txtDevice.setText(getString(R.string.gdpr_view_device)+" "+ Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        // on finish
        Button btnOK = (Button) view.findViewById(R.id.btnGDPROK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK reuses the back navigation rather than a separate close path, so whatever the
                // activity does on back also happens here.
                getGDPRActivity().onBackPressed();
            }
        });

        return view;
    }
}
