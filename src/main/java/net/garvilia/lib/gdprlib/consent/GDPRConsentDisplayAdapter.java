/*
 * Binds consent items to read-only rows showing icon, name, the agree or disagree text, the time
 * the choice was stored, and a status image. An item counts as agreed only when mintAgreed equals
 * GDPR_CI_AGREE, so unset items show the disagree text and a disabled or warning image.
 */
package net.garvilia.lib.gdprlib.consent;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.garvilia.lib.gdprlib.R;

public class GDPRConsentDisplayAdapter extends RecyclerView.Adapter<GDPRConsentDisplayAdapter.CIViewHolder> {

    ArrayList<GDPRConsentItem> marrConsentItems = new ArrayList<>();

    public GDPRConsentDisplayAdapter(ArrayList<GDPRConsentItem> arrConsentItems) {
        // Keeps the caller's list itself, not a copy.
        marrConsentItems = arrConsentItems;
    }

    public class CIViewHolder extends RecyclerView.ViewHolder {

        public ImageView mimgIcon;
        public TextView mtxtName;
        public TextView mtxtDesc;
        public TextView mtxtTime;
        public ImageView mimgEnabled;

        public CIViewHolder(View itemView) {
            super(itemView);

            mimgIcon = itemView.findViewById(R.id.gdpr_ci_icon);
            mtxtName = itemView.findViewById(R.id.gdpr_ci_name);
            mtxtDesc = itemView.findViewById(R.id.gdpr_ci_desc);
            mtxtTime = itemView.findViewById(R.id.gdpr_ci_time);
            mimgEnabled = itemView.findViewById(R.id.gdpr_ci_enabled);

        }
    }

    @NonNull
    @Override
    public CIViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.gdpr_ci_display_row, viewGroup, false);

        return new CIViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CIViewHolder ciViewHolder, int i) {

        final GDPRConsentItem objItem = marrConsentItems.get(i);

        ciViewHolder.mimgIcon.setImageResource(objItem.mintIcon);
        ciViewHolder.mtxtName.setText(objItem.mstrName);

        // An unset choice (GDPR_CI_NULL) falls to the disagree text just like an explicit refusal.
        if (objItem.hasAgreed()) {
            ciViewHolder.mtxtDesc.setText(objItem.mstrAgree);
        }
        else {
            ciViewHolder.mtxtDesc.setText(objItem.mstrDisagree);
        }

        // Long date and long time style in the locale of the row's resource configuration, rebuilt
        // on every bind.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                       DateFormat.LONG,
                                                       ciViewHolder.mtxtTime.getContext()
                                                                            .getResources()
                                                                            .getConfiguration()
                                                                            .locale);
        try {
            // The stored timestamp is in seconds, so it is scaled to milliseconds: 1500 becomes
            // 1,500,000. The unset value -1 becomes -1000 ms and is still formatted, not routed to
            // the catch.
            Date objTime = new Date(objItem.mlonTimestamp * 1000);
            String strTime = df.format(objTime);

            ciViewHolder.mtxtTime.setText(ciViewHolder.mtxtTime.getContext().
                                                    getString(R.string.gdpr_view_time) +
                                                 " " +
                                                 strTime);

        }
        catch (Exception e) {
            // Any exception while formatting shows the time-error string instead of a partial
            // label.
            ciViewHolder.mtxtTime.setText(ciViewHolder.mtxtTime.getContext()
                                                        .getString(R.string.gdpr_view_time_error));
        }

        // Three states: agreed shows enabled; not agreed on a mandatory item shows warning; any
        // other item, including an unset optional one, shows disabled.
        if (objItem.hasAgreed()) {
            ciViewHolder.mimgEnabled.setImageResource(R.drawable.gdpr_enabled);
        }
        else {
            if (objItem.isMandatoryWarning()) {
                ciViewHolder.mimgEnabled.setImageResource(R.drawable.gdpr_warning);
            }
            else {
                ciViewHolder.mimgEnabled.setImageResource(R.drawable.gdpr_disabled);
            }
        }
    }

    @Override
    public int getItemCount() {

        return marrConsentItems.size();
    }
}
