/*
 * Binds consent items to read-only summary rows in a RecyclerView, showing each item's icon, name,
 * short description and a status image. RecyclerView inflates a row in onCreateViewHolder, which
 * caches the row's child views in a holder, and then fills that holder in onBindViewHolder. Unlike
 * the review rows, these rows have no button and no click callback.
 */
package net.garvilia.lib.gdprlib.consent;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.R;

public class GDPRConsentSummaryAdapter extends RecyclerView.Adapter<GDPRConsentSummaryAdapter.CIViewHolder> {

    public class CIViewHolder extends RecyclerView.ViewHolder {

        public ImageView mimgIcon =  null;
        public TextView mtxtName =  null;
        public TextView mtxtDesc =  null;
        public ImageView mimgEnabled =  null;

        public CIViewHolder(View view) {
            super(view);

            mimgIcon = (ImageView) view.findViewById(R.id.gdpr_ci_icon);
            mtxtName = (TextView) view.findViewById(R.id.gdpr_ci_name);
            mtxtDesc = (TextView) view.findViewById(R.id.gdpr_ci_desc);
            mimgEnabled = (ImageView) view.findViewById(R.id.gdpr_ci_enabled);
        }

    }

    /**
     * Replaced by the constructor argument, which is kept by reference; a null list would make
     * getItemCount throw when it calls size().
     */
    ArrayList<GDPRConsentItem> marrConsentItems = new ArrayList<>();

    public GDPRConsentSummaryAdapter(ArrayList<GDPRConsentItem> arrItems) {

        marrConsentItems = arrItems;
    }

    @Override
    @NonNull
    public CIViewHolder onCreateViewHolder(@NonNull ViewGroup vgParent, int intViewType) {

        View viewRow = LayoutInflater.from(vgParent.getContext()).inflate(R.layout.gdpr_ci_summary_row, vgParent, false);

        return new CIViewHolder(viewRow);
    }

    @Override
    public void onBindViewHolder(@NonNull CIViewHolder ciHolder, final int intPosition) {

        GDPRConsentItem objItem = marrConsentItems.get(intPosition);

        ciHolder.mimgIcon.setImageResource(objItem.mintIcon);
        ciHolder.mtxtName.setText(objItem.mstrName);
        ciHolder.mtxtDesc.setText(objItem.mstrDesc);

        // An agreed item shows the enabled image. An item not agreed shows the warning image when
        // isMandatoryWarning is true and the disabled image otherwise. Every branch sets the
        // image, so a recycled holder never keeps the previous row's state.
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

    }

    @Override
    public int getItemCount() {

        return marrConsentItems.size();
    }

}
