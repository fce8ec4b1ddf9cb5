/*
 * Binds a list of consent items to review rows in a RecyclerView, one row per item. Each row shows
 * the item's icon, name, short description and a status image, plus either a change button or a
 * mandatory label. RecyclerView calls onCreateViewHolder to inflate a row and cache its child
 * views in a holder, then onBindViewHolder to fill that holder for a position. The change button
 * passes the tapped position to the listener given to setListener.
 */
package net.garvilia.lib.gdprlib.consent;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.R;

public class GDPRConsentReviewAdapter extends RecyclerView.Adapter<GDPRConsentReviewAdapter.CIViewHolder> {

    /**
     * Looks up each row's child views once, when the row is created, so every later bind reuses
     * them without calling findViewById again.
     */
    public class CIViewHolder extends RecyclerView.ViewHolder {

        public ImageView mimgIcon =  null;
        public TextView mtxtName =  null;
        public TextView mtxtDesc =  null;
        public ImageView mimgEnabled =  null;
        public TextView mtxtMandatory =  null;
        public Button mbtnChange =  null;

        public CIViewHolder(View view) {
            super(view);

            mimgIcon = (ImageView) view.findViewById(R.id.gdpr_ci_icon);
            mtxtName = (TextView) view.findViewById(R.id.gdpr_ci_name);
            mtxtDesc = (TextView) view.findViewById(R.id.gdpr_ci_desc);
            mimgEnabled = (ImageView) view.findViewById(R.id.gdpr_ci_enabled);
            mtxtMandatory = (TextView) view.findViewById(R.id.gdpr_ci_mandatory);
            mbtnChange = (Button) view.findViewById(R.id.gdpr_ci_change);
        }

    }

    /**
     * The field initializer is replaced by the constructor argument, which is kept by reference
     * rather than copied, so later edits to that list show after a notify call. The list must not
     * be null, because getItemCount calls size() on it.
     */
    ArrayList<GDPRConsentItem> marrConsentItems = new ArrayList<>();

    /**
     * Stays null until setListener is called; taps on the change button do nothing while it is
     * null.
     */
    IGDPRConsentReviewClickListener mobjListener = null;

    public GDPRConsentReviewAdapter(ArrayList<GDPRConsentItem> arrItems) {

        marrConsentItems = arrItems;
    }

    public void setListener(IGDPRConsentReviewClickListener objListener) {

        mobjListener = objListener;
    }

    @Override
    @NonNull
    public CIViewHolder onCreateViewHolder(@NonNull ViewGroup vgParent, int intViewType) {

        View viewRow = LayoutInflater.from(vgParent.getContext()).inflate(R.layout.gdpr_ci_review_row, vgParent, false);

        return new CIViewHolder(viewRow);
    }

    @Override
    public void onBindViewHolder(@NonNull CIViewHolder ciHolder, final int intPosition) {

        GDPRConsentItem objItem = marrConsentItems.get(intPosition);

        ciHolder.mimgIcon.setImageResource(objItem.mintIcon);
        ciHolder.mtxtName.setText(objItem.mstrName);
        ciHolder.mtxtDesc.setText(objItem.mstrDesc);

        // The status image has three outcomes: an agreed item shows the enabled image, an item not
        // agreed with isMandatoryWarning true shows the warning image, and any other item shows
        // the disabled image.
        if (objItem.hasAgreed()) {

            ciHolder.mimgEnabled.setImageResource(R.drawable.gdpr_enabled);
        }
        else {
            if (objItem.isMandatoryWarning()) {
                ciHolder.mimgEnabled.setImageResource(R.drawable.gdpr_warning);
            }
            else {
                ciHolder.mimgEnabled.setImageResource(R.drawable.gdpr_disabled);
            }
        }

        // Both views get their visibility set on every bind because holders are recycled. Without
        // that, a holder last used for a mandatory item would keep its hidden button when it shows
        // an optional one.
        if (objItem.isMandatory()) {

            ciHolder.mbtnChange.setVisibility(View.GONE);
            ciHolder.mtxtMandatory.setVisibility(View.VISIBLE);
        }
        else {

            ciHolder.mbtnChange.setVisibility(View.VISIBLE);
            ciHolder.mtxtMandatory.setVisibility(View.GONE);
        }

        // Each bind installs a new listener that replaces the old one and reports the position
        // given at bind time; for example, tapping the button in the row bound at position 2 calls
        // onConsentItemClicked(2).
        ciHolder.mbtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobjListener != null) {
                    mobjListener.onConsentItemClicked(intPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return marrConsentItems.size();
    }

}
