/*
 * Shows the age question screen and stores the answer in the activity's preferences. Confirming
 * the age clears the underage flag and starts the consent item steps at index 0. Declining opens
 * an alert dialog, and only its OK callback changes the preferences. That callback marks the user
 * underage, marks setup as done and ends the flow through finishGDPR.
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
import net.garvilia.lib.gdprlib.utils.GDPRUtils;

public class GDPRAgeFragment extends GDPRBaseFragment {

    // our sub-views
    View mviewButtonsLayout = null;

    //------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: The fragment is being loaded
    //------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.gdpr_frag_age, vgContainer, false);

        // display
        Button btnYes = (Button) view.findViewById(R.id.btnGDPRAge);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // now go to consent item fragment, step 0
                getGDPRActivity().getPreferences().setUnderAge(false);
                // The underage flag is cleared before navigating, so it is stored even if this
                // screen goes away. Index 0 selects the first consent item step.
                getGDPRActivity().startConsentItemFragment(0);
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btnGDPRUnderage);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // underage
                GDPRUtils.createAlertDialog(getGDPRActivity(), getString(R.string.gdpr_underage_title), getString(R.string.gdpr_underage_message), new GDPRUtils.IAlertDialogListener() {
                    @Override
                    public void onOKButton() {

                        // took OK for being underage
                        getGDPRActivity().getPreferences().setUnderAge(true);
                        // Setup is marked done here as well, because this path ends the flow
                        // without any consent item step being visited or answered.
                        getGDPRActivity().getPreferences().setSetup(true);

                        // and finish:
                        getGDPRActivity().finishGDPR();
                    }
                });
            }
        });

        // get pointer to buttons
        mviewButtonsLayout = view.findViewById(R.id.gdpr_age_layout);

       // set title, just in case
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_title_privacy_age));

        return view;
    }

}
