/*
 * Binds consent items to deletion rows showing icon, name, deletion text, an optional link and an
 * optional delete button. Taps on either are forwarded by item id to an
 * IGDPRConsentDeletionClickListener, so the host decides what they do. The listener can be set or
 * replaced at any time; taps while it is null are ignored.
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

public class GDPRConsentDeletionAdapter extends RecyclerView.Adapter<GDPRConsentDeletionAdapter.CIViewHolder> {

    ArrayList<GDPRConsentItem> marrConsentItems = new ArrayList<>();
    IGDPRConsentDeletionClickListener mobjListener = null;

    /**
     * Stores the caller's list reference rather than a copy, so changes the caller makes to it
     * appear here once the adapter is notified.
     */
    public GDPRConsentDeletionAdapter(ArrayList<GDPRConsentItem> arrConsentItems) {
        marrConsentItems = arrConsentItems;
    }

    public void setListener(IGDPRConsentDeletionClickListener objListener) {
        mobjListener = objListener;
    }


    public class CIViewHolder extends RecyclerView.ViewHolder {

        public ImageView mimgIcon;
        public TextView mtxtName;
        public TextView mtxtDesc;
        public TextView mtxtLink;
        public Button mbtnDelete;

        public CIViewHolder(View itemView) {
            super(itemView);

            mimgIcon = itemView.findViewById(R.id.gdpr_ci_icon);
            mtxtName = itemView.findViewById(R.id.gdpr_ci_name);
            mtxtDesc = itemView.findViewById(R.id.gdpr_ci_desc);
            mtxtLink = itemView.findViewById(R.id.gdpr_ci_link);
            mbtnDelete = itemView.findViewById(R.id.gdpr_ci_delete);
        }
    }

    @NonNull
    @Override
    public CIViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.gdpr_ci_delete_row, viewGroup, false);

        return new CIViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CIViewHolder ciViewHolder, int i) {

        final GDPRConsentItem objItem = marrConsentItems.get(i);
        // The id, not the position, is captured for the click callbacks, so a tap reports the item
        // that was bound to this row.
        final String strItemID = objItem.mstrId;

        ciViewHolder.mimgIcon.setImageResource(objItem.mintIcon);
        ciViewHolder.mtxtName.setText(objItem.mstrName);
        ciViewHolder.mtxtDesc.setText(objItem.mstrDeleteDesc);

        // Visibility is set in both branches because holders are recycled; a view hidden for one
        // item must be shown again for the next.
        if (objItem.hasDeleteLink()) {
            ciViewHolder.mtxtLink.setVisibility(View.VISIBLE);
        }
        else {
            ciViewHolder.mtxtLink.setVisibility(View.GONE);
        }
        // The listener is attached even when the link is hidden, and it reads mobjListener at tap
        // time, so a listener set after binding still receives taps.
        ciViewHolder.mtxtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobjListener != null) {
                    mobjListener.onConsentItemLinkClicked(strItemID);
                }
            }
        });

        if (objItem.hasDeleteButton()) {
            ciViewHolder.mbtnDelete.setVisibility(View.VISIBLE);
        }
        else {
            ciViewHolder.mbtnDelete.setVisibility(View.GONE);
        }
        ciViewHolder.mbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobjListener != null) {
                    mobjListener.onConsentItemButtonClicked(strItemID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return marrConsentItems.size();
    }
}
