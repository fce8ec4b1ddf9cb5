package net.garvilia.lib.gdprlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentDeletionAdapter;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;
import net.garvilia.lib.gdprlib.consent.IGDPRConsentDeletionClickListener;

/**
 * Deletion screen that lists only the consent items the user agreed to. Each row can open the
 * item's deletion page or flag the item's data for deletion.
 */
public class GDPRDeleteFragment extends GDPRBaseFragment
{
  RecyclerView mviewConsentItems;

  private GDPRConsentDeletionAdapter mobjAdapter;
  private RecyclerView.LayoutManager mobjLayoutManager;

  // Array list of all the items the user has agreed to
  ArrayList<GDPRConsentItem> marrEnabledItems = null;

  /**
   * An onclick listener to handle when the user clicks on the button or link for a deletion item
   */
  IGDPRConsentDeletionClickListener mobjDeletionListener = new IGDPRConsentDeletionClickListener() {

    /**
     * This method searches the list of deletion items for the one with the passed ID
     * @param strIDToFind The ID of the consent item to retrieve
     * @return A reference to a GDPRConsentItem object or null if not found
     */
    GDPRConsentItem getItemFromID(String strIDToFind)
    {
      // IDs are compared ignoring case and the first match wins, so items whose IDs differ only by
      // case cannot be told apart here.
      for (GDPRConsentItem objItem : marrEnabledItems)
      {
        if(objItem.mstrId.equalsIgnoreCase(strIDToFind))
        {
          return objItem;
        }
      }

      return null;
    }

    /**
     * This method is called when the user clicks on the link for an consent item
     * @param strItemID The ID of the consent item whose link was clicked
     */
    @Override
    public void onConsentItemLinkClicked(String strItemID)
    {
      GDPRConsentItem objItem = getItemFromID(strItemID);
      // Clicks for an ID that is not in the agreed list are ignored.
      if(objItem != null)
      {
        try
        {
          // Open the browser to the new page
          Intent objBrowser = new Intent(Intent.ACTION_VIEW);
          // Any exception here, including when no app can view the URL, shows the toast instead.
          objBrowser.setData(Uri.parse(objItem.mstrDeleteUrl));
          startActivity(objBrowser);
        }
        catch (Exception eError)
        {
          getGDPRActivity().showToast(getString(R.string.gdpr_toast_no_browser));
        }
      }
    }

    /**
     * This method is called when the user clicks on the buton of a consent item
     * @param strItemID The id of the consent item whose button was clicked
     */
    @Override
    public void onConsentItemButtonClicked(String strItemID)
    {
      GDPRConsentItem objItem = getItemFromID(strItemID);
      if(objItem != null)
      {
        // Store flag saying that the data sink needs to be deleted
        objItem.setMustDeleteFlag(getGDPRActivity().getPreferences());
        // The flag is stored into preferences through the item. This screen deletes nothing itself
        // and reports success once the flag is stored.
        getGDPRActivity().showToast(getString(R.string.gdpr_success));
      }
    }
  };

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View objRoot = inflater.inflate(R.layout.gdpr_frag_delete, container, false);

    /* Find the recycler view and set up it's display */
    mviewConsentItems = objRoot.findViewById(R.id.viewConsentList);

    // Go through the master list of consent items and grab only the ones the user has agreed to
    marrEnabledItems = new ArrayList<>();
    // The list is rebuilt on every onCreateView, and the listener searches this same list. Lookups
    // therefore only see items that were agreed to when the view was created.
    for(GDPRConsentItem objItem : getGDPRActivity().getConsentItems())
    {
      if(objItem.hasAgreed())
      {
        marrEnabledItems.add(objItem);
      }
    }

    // The adapter gets the same list the listener searches, so every row it shows can be found by
    // ID.
    mobjAdapter = new GDPRConsentDeletionAdapter(marrEnabledItems);
    mobjAdapter.setListener(mobjDeletionListener);
    mobjLayoutManager = new LinearLayoutManager(getContext());
    mviewConsentItems.setLayoutManager(mobjLayoutManager);
    mviewConsentItems.setItemAnimator(new DefaultItemAnimator());
    mviewConsentItems.setAdapter(mobjAdapter);
    mviewConsentItems.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    mobjAdapter.notifyDataSetChanged();
    
    /* Handle when the user clicks on the done button */
    Button objDone = objRoot.findViewById(R.id.btnGDPRDone);
    objDone.setOnClickListener
    (
      new View.OnClickListener() 
      {
        @Override
        public void onClick(View v)
        {
          // Done simply goes back, the same as the system back key.
          getGDPRActivity().onBackPressed();
        }
      }
    );

    getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_delete_bar));

    return objRoot;
  }
}
