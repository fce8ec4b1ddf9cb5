/*
 * Edits a single consent item. The screen shows the item's icon, name, long description, a
 * learn-more link and the effects of agreeing and of disagreeing. Either decision button sets the
 * choice on the item, saves just that item with writeSingle through the activity's preferences,
 * and then goes back. onCreateView reads the item at once, so it must be supplied before the view
 * is created.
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

public class GDPRConsentItemEditFragment extends GDPRBaseFragment {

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
        // This is the first read of the item; if setConsentItem was not called, the field is still
        // null and this line throws.
        imgCIIcon.setImageResource(mobjConsentItem.mintIcon);

        // the name
        TextView txtCIName = (TextView) view.findViewById(R.id.txtCIName);
        txtCIName.setText(mobjConsentItem.mstrName);

        // the long desc
        TextView txtCILongDesc = (TextView) view.findViewById(R.id.txtCILongDesc);
        txtCILongDesc.setText(mobjConsentItem.mstrLongDesc);

        // the link
        TextView txtCILearnMore = (TextView) view.findViewById(R.id.txtCILearnMore);
        txtCILearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // go to URL
                try {

                    // ACTION_VIEW with the item's URL lets the system pick an app to open it.
                    // startActivity throws when no app can handle it, and Uri.parse throws on a
                    // null URL; the catch turns any of these failures into a toast.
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

                // write the agree decision:
                mobjConsentItem.setAgreed();
                // The choice is written right away, before onBackPressed. Going back may detach
                // this fragment, after which getGDPRActivity would return null.
                mobjConsentItem.writeSingle(getGDPRActivity().getPreferences());
                getGDPRActivity().onBackPressed();
            }
        });

        Button btnStepDisagree = (Button) view.findViewById(R.id.btnGDPRDoneStepDisagree);

        btnStepDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // write the "disagree" decision
                mobjConsentItem.setDisagreed();
                // Same order as the agree path: the decision is set, saved and only then followed
                // by back navigation.
                mobjConsentItem.writeSingle(getGDPRActivity().getPreferences());
                getGDPRActivity().onBackPressed();
            }
        });

        // set title, just in case
        getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_edit_bar));

        return view;
    }

    /**
     * Must be called before the view is created. The item is kept by reference, so setAgreed and
     * setDisagreed change the same object the caller holds.
     */
    public void setConsentItem(GDPRConsentItem objItem) {

        mobjConsentItem = objItem;
    }

}
