/*
 * Shows the data download screen: the Done button hands control to the activity's back handling,
 * and the download link opens a fixed web address in a browser.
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
import android.widget.TextView;

import net.garvilia.lib.gdprlib.R;

public class GDPRDownloadFragment extends GDPRBaseFragment
{
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View objRoot = inflater.inflate(R.layout.gdpr_frag_download, container, false);

    /* Handle when the user clicks on the done button */
    Button objDone = objRoot.findViewById(R.id.btnGDPRDone);
    objDone.setOnClickListener
    (
      new View.OnClickListener() 
      {
        @Override
        public void onClick(View v)
        {
          // Leaves this screen through the activity's normal back navigation instead of finishing
          // the whole flow.
          getGDPRActivity().onBackPressed();
        }
      }
    );

    getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_download_bar));

    /* Handle when a user clicks on the download link */
    TextView txtDownloadPrivacy = objRoot.findViewById(R.id.txtDownloadPrivacy);
    txtDownloadPrivacy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try
        {
          // Open the browser to the new page
          Intent objBrowser = new Intent(Intent.ACTION_VIEW);
          // The address is fixed here, unlike the summary screen, which reads its privacy URL from
          // the activity.
          objBrowser.setData(Uri.parse("https://myaccount.google.com/"));
          startActivity(objBrowser);
        }
        catch (Exception eError)
        {
          // Reached when the view intent cannot be started, such as when no browser is installed,
          // so a toast replaces a crash.
          getGDPRActivity().showToast(getString(R.string.gdpr_toast_no_browser));
        }
      }
    });

    return objRoot;
  }
}
