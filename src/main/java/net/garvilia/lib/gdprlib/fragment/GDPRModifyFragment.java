/*
 * Inflates the modify screen and wires its four buttons. Each button asks the host activity,
 * through getGDPRActivity, to show the matching consent fragment. The bar title is set each time
 * the view is created.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.garvilia.lib.gdprlib.R;

/**
 * Screen shown once consent is set up. It leads to viewing the consents, changing one, asking for
 * deletion and the download page.
 */
public class GDPRModifyFragment extends GDPRBaseFragment {

    //------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: The fragment is being loaded
    //------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the layout's parameters apply.
        View view = layoutInflater.inflate(R.layout.gdpr_frag_modify, vgContainer, false);

        // view the consents
        Button btnView = (Button) view.findViewById(R.id.btnGDPRView);

        // Each id must exist in gdpr_frag_modify, because findViewById returns null otherwise and
        // setOnClickListener then throws.
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity is looked up when the button is clicked, not when the view is
                // built.
                getGDPRActivity().startConsentDisplayFragment();
            }
        });

        // change a consent
        Button btnReview = (Button) view.findViewById(R.id.btnGDPRReview);

        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getGDPRActivity().startConsentReviewFragment();
            }
        });

        // ask for deletion
        Button btnDelete = (Button) view.findViewById(R.id.btnGDPRDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getGDPRActivity().startConsentDeleteFragment();
            }
        });

        // the download page
        Button btnDownload = (Button) view.findViewById(R.id.btnGDPRDownload);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getGDPRActivity().startConsentDownloadFragment();
            }
        });

        // set title, just in case
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_modify_bar));

        return view;
    }

}
