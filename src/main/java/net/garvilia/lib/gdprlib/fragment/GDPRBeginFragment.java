/*
 * Builds the start screen of the consent flow. It sets the privacy title, shows the host app's
 * icon and name when the activity supplies them, and moves to the age screen when the start button
 * is tapped.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.garvilia.lib.gdprlib.R;

public class GDPRBeginFragment extends GDPRBaseFragment {

    //------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: The fragment is being loaded
    //------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.gdpr_frag_begin, vgContainer, false);

        // on start
        Button btnStart = (Button) view.findViewById(R.id.btnGDPRStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Navigation is left to the activity; this fragment only signals that the user
                // pressed start.
                getGDPRActivity().startAgeFragment();
            }
        });


        // set title, just in case
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_title_privacy));

        // the main icon
        if ((getGDPRActivity().getAppPackage() != null) && (!getGDPRActivity().getAppPackage().isEmpty())) {

            // A null or empty package name skips this block, so the layout's default image stays.
            ImageView imgMainIcon = (ImageView) view.findViewById(R.id.imgMainView);
            // getApplicationIcon throws when no installed package has that name; the exception is
            // swallowed and the layout's default image remains.
            try {
                imgMainIcon.setImageDrawable(getGDPRActivity().getPackageManager().getApplicationIcon(getGDPRActivity().getAppPackage()));
            }
            catch (Exception exc) {

                // just ignore any would be exceptions
            }
        }

        // A null or empty app name leaves the layout's default text in place.
        if ((getGDPRActivity().getAppName() != null) && (!getGDPRActivity().getAppName().isEmpty())) {

            TextView txtMainName = (TextView) view.findViewById(R.id.txtAppName);
            txtMainName.setText(getGDPRActivity().getAppName());
        }

        return view;
    }

}
