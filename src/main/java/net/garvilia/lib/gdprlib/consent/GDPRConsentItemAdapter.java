/*
 * Binds consent items to simple rows of icon, name and short description, listing what consent
 * covers. It stores the caller's list itself and reads it by position, so the list must not change
 * without notifying the adapter.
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

public class GDPRConsentItemAdapter extends RecyclerView.Adapter<GDPRConsentItemAdapter.CIViewHolder> {

    ArrayList<GDPRConsentItem> marrConsentItems = new ArrayList<>();

    /**
     * Keeps the given list reference; getItemCount reflects its current size.
     */
    public GDPRConsentItemAdapter(ArrayList<GDPRConsentItem> arrConsentItems) {
        marrConsentItems = arrConsentItems;
    }

    public class CIViewHolder extends RecyclerView.ViewHolder {

        public ImageView mimgIcon;
        public TextView mtxtName;
        public TextView mtxtDesc;

        public CIViewHolder(View itemView) {
            super(itemView);

            mimgIcon = itemView.findViewById(R.id.gdpr_ci_icon);
            mtxtName = itemView.findViewById(R.id.gdpr_ci_name);
            mtxtDesc = itemView.findViewById(R.id.gdpr_ci_desc);
        }
    }

    @NonNull
    @Override
    public CIViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.gdpr_ci_row, viewGroup, false);

        return new CIViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CIViewHolder ciViewHolder, int i) {

        // Shows only the short mstrDesc, unlike the display and deletion adapters, which show the
        // choice texts and the deletion text.
        final GDPRConsentItem objItem = marrConsentItems.get(i);

        ciViewHolder.mimgIcon.setImageResource(objItem.mintIcon);
        ciViewHolder.mtxtName.setText(objItem.mstrName);
        ciViewHolder.mtxtDesc.setText(objItem.mstrDesc);
    }

    @Override
    public int getItemCount() {

        return marrConsentItems.size();
    }
}
