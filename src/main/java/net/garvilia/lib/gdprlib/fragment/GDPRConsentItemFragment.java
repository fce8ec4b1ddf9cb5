/*
 * One step of the stepwise consent flow, showing a single consent item. The screen shows the
 * item's icon, name, long description, a learn-more link and the effects of agreeing or
 * disagreeing. Each decision button only records the choice on the in-memory item and asks the
 * activity to advance with nextStep. Unlike the edit screen, this fragment writes nothing to the
 * preferences. The item must be set with setConsentItem before onCreateView runs, because the view
 * reads it immediately.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.content.Intent;
import android.net.Uri;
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
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class GDPRConsentItemFragment extends GDPRBaseFragment {

    // the consent item we work with
    GDPRConsentItem mobjConsentItem = null;

    //------------------------------------------------------------------------
    // Function: onCreateView
    // Desc: The fragment is being loaded
    //------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup vgContainer, @Nullable Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.gdpr_frag_consent_step, vgContainer, false);

        // the icon
        ImageView imgCIIcon = (ImageView) view.findViewById(R.id.imgCIIcon);
        // If no item was set, the field is still null and this first read throws.
        imgCIIcon.setImageResource(mobjConsentItem.mintIcon);

        // the name
        TextView txtCIName = (TextView) view.findViewById(R.id.txtCIName);
        txtCIName.setText(mobjConsentItem.mstrName);

        // the long desc
        TextView txtCILongDesc = (TextView) view.findViewById(R.id.txtCILongDesc);
        txtCILongDesc.setText(mobjConsentItem.mstrLongDesc);

        // the link
        TextView txtCILearnMore = (TextView) view.findViewById(R.id.txtCILearnMore);
        // The link opens the item's URL through ACTION_VIEW. A missing handler app or a null URL
        // raises an exception, which becomes a toast and leaves the user on this step.
        txtCILearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // go to URL
                try {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                    browserIntent.setData(Uri.parse(mobjConsentItem.mstrUrl));
                    startActivity(browserIntent);
                }
                catch (Exception exc) {

                    getGDPRActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        // the "if agreeing" desc
        TextView txtCIDescAgree = (TextView) view.findViewById(R.id.txtCIDescAgree);
        txtCIDescAgree.setText(mobjConsentItem.mstrAgree);

        // the "if disagreeing" desc
        TextView txtCIDescDisagree = (TextView) view.findViewById(R.id.txtCIDescDisagree);
        txtCIDescDisagree.setText(mobjConsentItem.mstrDisagree);

        // the done button
        Button btnStep = (Button) view.findViewById(R.id.btnGDPRDoneStep);

        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // record the agree decision and move on
                mobjConsentItem.setAgreed();
                // The decision is set first, so it is already on the item when nextStep runs.
                getGDPRActivity().nextStep();
            }
        });

        Button btnStepDisagree = (Button) view.findViewById(R.id.btnGDPRDoneStepDisagree);

        btnStepDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // record the "disagree" decision and move on
                mobjConsentItem.setDisagreed();
                // Same order as the agree path: the item is updated before the activity is asked
                // to move on.
                getGDPRActivity().nextStep();
            }
        });

       // set title, just in case
        getGDPRActivity().updateGDPRStepTitle();

        return view;
    }

    /**
     * Stores the item by reference, so setAgreed and setDisagreed change the object the caller
     * holds; call this before the view is created.
     */
    public void setConsentItem(GDPRConsentItem objItem) {

        mobjConsentItem = objItem;
    }

}
