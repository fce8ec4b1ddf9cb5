package net.garvilia.lib.gdprlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;
import net.garvilia.lib.gdprlib.fragment.GDPRAgeFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRBeginFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentDisplayFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentItemEditFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentItemFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentSummaryFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRDeleteFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRDownloadFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRModifyFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRReviewFragment;
import net.garvilia.lib.gdprlib.preferences.GDPRPrefs;

public class GDPRMainActivity extends AppCompatActivity
{
    public static final String GDPR_INTENT_APP_PACKAGE = "appPackage";
    public static final String GDPR_INTENT_SETUP = "isSetup";
    public static final String GDPR_INTENT_GLOBAL_PRIVACY_URL = "globalPrivacyURL";
    public static final String GDPR_INTENT_CONSENT_ITEMS = "consentItems";
    public static final String GDPR_INTENT_CONSENT_GIVEN = "consentGiven";
    public static final String GDPR_INTENT_APP_NAME = "appName";

    //Activity Stuff
    GDPRBeginFragment mobjBeginFragment = null;
    GDPRConsentFragment mobjConsentFragment = null;
    GDPRConsentSummaryFragment mobjSummaryFragment = null;
    GDPRAgeFragment mobjAgeFragment = null;
    GDPRModifyFragment mobjModifyFragment = null;
    GDPRConsentDisplayFragment mobjConsentDisplayFragment = null;
    GDPRReviewFragment mobjReviewFragment = null;
    GDPRConsentItemEditFragment mobjConsentEditFragment = null;
    GDPRDeleteFragment mobjDeleteFragment = null;
    GDPRDownloadFragment mobjDownloadFragment = null;

    //Intent data
    String mstrAppName = "";
    String mstrAppPackage = "";
    String mstrGlobalPrivacyURL = "";

    //Consent data
    ArrayList<GDPRConsentItem> marrConsentItems = null;
    ArrayList<GDPRConsentItemFragment> marrConsentItemSteps = null;
    int mintConsentItemStep = -1;

    //Preferences data
    GDPRPrefs mobjPreferences = null;

    /**
     * Displays a message on a short period of time (Toast)
     * @param strMessage Message to be shown
     */
    public void showToast(final String strMessage)
    {
        // Posted to the UI thread so fragments can call this from background threads.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(GDPRMainActivity.this, strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The screen markers and the step index live only in this instance, so fragments are not
        // restored after a recreation: the flow starts again from its first screen below.
        super.onCreate(null);
        setContentView(R.layout.activity_gdprmain);

        Toolbar objToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(objToolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.gdpr_privacy_bar));
        }

        //Initialize preferences
        mobjPreferences = new GDPRPrefs(this);

        //Get any data from intent
        checkAppName();
        checkAppPackage();
        checkGlobalPrivacyURL();
        checkConsentItems();

        //Setup the right fragment to start first
        checkStartingFragment();
    }

    /**
     * Reads all consent items setting their value from the preferences
     */
    public void readConsentItems()
    {
        for(GDPRConsentItem objItem : getConsentItems())
        {
            objItem.readFromPrefs(getPreferences());
        }
    }

    /**
     * Writes the consent items states and timestamps to the preferences
     */
    public void writeConsentItems()
    {
        // One timestamp in seconds is shared by all items, so they record the same save time. For
        // example, 1,500,000,000,123 ms becomes 1,500,000,000.
        long lonTimestamp = System.currentTimeMillis() / 1000L;//Timestamp in seconds
        for (GDPRConsentItem objItem : getConsentItems())
        {
            objItem.mlonTimestamp = lonTimestamp;
            objItem.writeToPrefs(getPreferences());
        }
    }

    /**
     * Global application privacy policy URL
     * @return URL to be opened
     */
    public String getGlobalPrivacyURL()
    {
        return mstrGlobalPrivacyURL;
    }

    /**
     * Gets the target package for the privacy activity.
     * @return the target app package name
     */
    public String getAppPackage()
    {
        return mstrAppPackage;
    }

    /**
     * Gets the target app name
     * @return the target app name
     */
    public String getAppName()
    {
        return mstrAppName;
    }

    /**
     * Updates the GDPR Title based on the current step of the start privacy process.
     */
    public void updateGDPRStepTitle()
    {
        setGDPRTitle(getGDPRStepTitle(mintConsentItemStep + 1));
    }

    /**
     * Returns a GDPR Title based on the given step.
     * @param intStep step of the start privacy process.
     * @return title based on this step.
     */
    public String getGDPRStepTitle(int intStep)
    {
        return "Privacy " + intStep + "/" + marrConsentItemSteps.size();
    }

    /**
     * Sets the title of the GDPR Activity
     * @param strTitle Title to be shown
     */
    public void setGDPRTitle(String strTitle)
    {
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(strTitle);
        }
    }

    /**
     * Gets the preferences interface that's used to read or write data.
     * @return the preferences interface that contains and stores the data
     */
    public GDPRPrefs getPreferences()
    {
        return mobjPreferences;
    }

    /**
     * Gets the loaded consent items
     * @return an {@link ArrayList} of consent items
     */
    public ArrayList<GDPRConsentItem> getConsentItems()
    {
        return marrConsentItems;
    }

    /**
     * Checks whether this is the last page on the user process
     * @return true if last page, false if not
     */
    public boolean isLastPage()
    {
        // An empty step list gives size - 1 = -1, which equals the initial step index. In that
        // case nextStep goes straight to the summary.
        return mintConsentItemStep == marrConsentItemSteps.size() - 1;
    }

    /**
     * Starts the next step if it's not the last, else opens the summary page
     */
    public void nextStep()
    {
        if(!isLastPage())
        {
            startConsentItemFragment(mintConsentItemStep + 1);
        }
        else
        {
            startSummaryFragment();
        }
    }

    /**
     * Reads the intent extra information containing the global privacy URL
     */
    private void checkGlobalPrivacyURL()
    {
        if(getIntent() != null)
        {
            mstrGlobalPrivacyURL = getIntent().getStringExtra(GDPR_INTENT_GLOBAL_PRIVACY_URL);
        }
    }

    /**
     * Reads the intent extra information containing the target app package
     */
    private void checkAppPackage()
    {
        if(getIntent() != null)
        {
            mstrAppPackage = getIntent().getStringExtra(GDPR_INTENT_APP_PACKAGE);
        }
    }

    /**
     * Reads the intent extra information containing the target app name
     */
    private void checkAppName()
    {
        if(getIntent() != null)
        {
            mstrAppName = getIntent().getStringExtra(GDPR_INTENT_APP_NAME);
        }
    }

    /**
     * Reads the consent items to be shown from extra intent information
     */
    private void checkConsentItems()
    {
        marrConsentItems = new ArrayList<>();
        marrConsentItemSteps = new ArrayList<>();

        //Do the intent stuff to receive information from the library helper
        if(getIntent() != null)
        {
            marrConsentItems = getIntent().getParcelableArrayListExtra(GDPR_INTENT_CONSENT_ITEMS);
            for(GDPRConsentItem objItem : marrConsentItems)
            {
                final GDPRConsentItemFragment objFrag = new GDPRConsentItemFragment();
                objFrag.setConsentItem(objItem);
                marrConsentItemSteps.add(objFrag);
            }
        }

        //Read values from application settings
        readConsentItems();
    }

    /**
     * Shows an alert dialog reminding the user that he is under age, and he should leave if he is not an adult
     */
    private void showAgeDialog()
    {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(this);
        objBuilder.setPositiveButton(R.string.gdpr_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface objDialog, int intWhich)
            {

            }
        });
        objBuilder.setNegativeButton(R.string.gdpr_back, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface objDialog, int intWhich)
            {
                finishGDPR();
            }
        });
        // The dialog cannot be dismissed by touching outside it, so the user must choose OK or
        // Back.
        objBuilder.setCancelable(false);
        objBuilder.setTitle(getString(R.string.gdpr_age_warning_title));
        objBuilder.setMessage(getString(R.string.gdpr_age_warning_desc));
        final AlertDialog objDialog = objBuilder.create();
        // AlertDialog buttons do not exist until the dialog is shown, so their colours are set in
        // the show listener.
        objDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface objShownDialog)
            {
                objDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDarkGDPR));
                objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDarkGDPR));
            }
        });
        objDialog.show();
    }

    /**
     * Checks what to display first (first-time execution or already completed consent)
     */
    private void checkStartingFragment()
    {
        if (getIntent() != null)
        {
            // The modify screen is shown only when both the caller's flag and the stored
            // preferences report setup. If either one does not, the full first-run flow starts.
            if (!getIntent().getBooleanExtra(GDPR_INTENT_SETUP, false) || !mobjPreferences.isSetup())
            {
                startBeginFragment(); //This is the first time the activity is initiated, start the consent proceedings
            }
            else
            {
                if(mobjPreferences.isUnderAge())
                {
                    // The warning dialog is layered over the age screen. Its Back button ends the
                    // activity with consent not given.
                    showAgeDialog();
                    startAgeFragment();
                }
                else
                {
                    startModifyFragment(); //The user has already matched the consent terms
                }
            }
        }
        else
        {
            startBeginFragment(); //This is the first time the activity is initiated, start the consent proceedings
        }
    }

    /**
     * Starts the initial consent fragment
     */
    public void startBeginFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjBeginFragment = new GDPRBeginFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjBeginFragment, "GDPRBeginF").addToBackStack(null).commit();
    }

    /**
     * Starts the modify consent status fragment
     */
    public void startModifyFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjModifyFragment = new GDPRModifyFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjModifyFragment, "GDPRModifyF").addToBackStack(null).commit();
    }

    /**
     * Starts the specified consent step fragment
     * @param intIndex Index of this consent step
     */
    public void startConsentItemFragment(int intIndex)
    {
        // Indexes past the last step are ignored and leave the current step unchanged.
        if(intIndex >= marrConsentItemSteps.size()) return;

        mintConsentItemStep = intIndex;//Update current step
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        // The step fragments are built once in checkConsentItems and reused here. Each gets a tag
        // with its index.
        objManager.beginTransaction().replace(R.id.gdpr_content, marrConsentItemSteps.get(intIndex), "GDPRConsentStepF" + intIndex).addToBackStack(null).commit();
    }

    /**
     * Starts the consent summary fragment
     */
    public void startSummaryFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjSummaryFragment = new GDPRConsentSummaryFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjSummaryFragment, "GDPRSummaryF").addToBackStack(null).commit();
    }

    /**
     * Starts the consent display fragment
     */
    public void startConsentDisplayFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjConsentDisplayFragment = new GDPRConsentDisplayFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjConsentDisplayFragment, "GDPRConsentDisplayF").addToBackStack(null).commit();
    }

    /**
     * Starts the consent deletion fragment
     */
    public void startConsentDeleteFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjDeleteFragment = new GDPRDeleteFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjDeleteFragment, "GDPRDeleteF").addToBackStack(null).commit();
    }

    /**
     * Starts the consent download fragment
     */
    public void startConsentDownloadFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjDownloadFragment = new GDPRDownloadFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjDownloadFragment, "GDPRDownloadF").addToBackStack(null).commit();
    }

    /**
     * Starts the consent item edit fragment
     * @param intIndex Index of the consent item to be edited
     */
    public void startConsentItemEditFragment(int intIndex)
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjConsentEditFragment = new GDPRConsentItemEditFragment();
        // The edit screen is given the live item from the list, not a copy of it.
        mobjConsentEditFragment.setConsentItem(getConsentItems().get(intIndex));
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjConsentEditFragment, "GDPRCEditF").addToBackStack(null).commit();
    }

    /**
     * Starts the review fragment
     */
    public void startConsentReviewFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjReviewFragment = new GDPRReviewFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjReviewFragment, "GDPRReviewF").addToBackStack(null).commit();
    }

    /**
     * Starts the final consent privacy confirm fragment
     */
    public void startConsentFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjConsentFragment = new GDPRConsentFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjConsentFragment, "GDPRConsentF").addToBackStack(null).commit();
    }

    /**
     * Starts the age confirmation fragment
     */
    public void startAgeFragment()
    {
        //Show home arrow icon
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager objManager = getSupportFragmentManager();
        mobjAgeFragment = new GDPRAgeFragment();
        objManager.beginTransaction().replace(R.id.gdpr_content, mobjAgeFragment, "GDPRAgeF").addToBackStack(null).commit();
    }

    /**
     * Closes the activity without confirmation from the user
     */
    public void finishGDPRCanceled()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Closes the activity returning the result that consent was not given
     */
    public void finishGDPR()
    {
        // A completed flow that ends without consent returns RESULT_OK with the consent flag set
        // to false. This differs from finishGDPRCanceled, which returns RESULT_CANCELED with no
        // data.
        Intent objIntent = new Intent();
        objIntent.putExtra(GDPR_INTENT_CONSENT_GIVEN, false);
        setResult(RESULT_OK, objIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem objItem)
    {
        switch (objItem.getItemId())
        {
            case android.R.id.home: //Back button
                // The toolbar arrow goes through the same back logic, so the screen markers stay
                // in step.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(objItem);
        }
    }

    @Override
    public void onBackPressed()
    {
        if(mobjConsentEditFragment != null) //Press at the consent item edit screen
        {
            mobjConsentEditFragment = null;
            super.onBackPressed();
        }
        else if(mobjDeleteFragment != null) //Press at the delete consent data screen
        {
            mobjDeleteFragment = null;
            super.onBackPressed();
        }
        else if(mobjDownloadFragment != null) //Press at the download consent data screen
        {
            mobjDownloadFragment = null;
            super.onBackPressed();
        }
        else if(mobjReviewFragment != null) //Press at the consent review screen
        {
            mobjReviewFragment = null;
            super.onBackPressed();
        }
        else if(mobjConsentDisplayFragment != null) //Press at the display consent data screen
        {
            mobjConsentDisplayFragment = null;
            super.onBackPressed();
        }
        else if(mobjSummaryFragment != null) //Press at the summary fragment
        {
            // Leaving the summary returns to the last consent step, so the index is moved back to
            // that step before the pop.
            mobjSummaryFragment = null;
            mintConsentItemStep = marrConsentItemSteps.size() - 1;
            super.onBackPressed();
        }
        else if(mintConsentItemStep != -1) //Currently displayed step
        {
            mintConsentItemStep--;
            super.onBackPressed();
        }
        else if(mobjConsentFragment != null) //Press at the final confirmation GDPR screen
        {
            mobjConsentFragment = null;
            super.onBackPressed();
        }
        else if(mobjAgeFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 1) //Age screen above another
        {
            mobjAgeFragment = null;
            super.onBackPressed();
        }
        else //Press at the home GDPR screen
        {
            finishGDPRCanceled();
        }
    }

    @Override
    protected void onDestroy()
    {
        //Dismiss preferences manager interface
        if(mobjPreferences != null)
        {
            // Preferences are released before the superclass teardown, and the field is cleared
            // afterwards.
            mobjPreferences.dismiss();
            mobjPreferences = null;
        }
        super.onDestroy();
    }
}
