package net.garvilia.lib.gdprlib.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.utils.GDPRUtils;

/**
 * Age gate. The user picks a country, then either confirms they meet that country's consent age
 * and continues, or declares themselves underage.
 */
public class GDPROldAgeFragment extends GDPRBaseFragment
{
  TextView mtxtQuestion;
  Spinner mspinCountry;
  View mviewButtonsLayout;
  int[] marrConsentAge;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    /* Get a reference to the view */
    View objRoot = inflater.inflate(R.layout.gdpr_frag_age, container, false);

    // Handle when the user clicks on the continue button
    Button btnContinue = objRoot.findViewById(R.id.btnGDPRAge);
    btnContinue.setOnClickListener
    (
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Consent items are shown starting from the first one, index 0.
          getGDPRActivity().startConsentItemFragment(0);
        }
      }
    );

    // Handle when the user clicks on the button to say they're underage
    Button btnUnder = objRoot.findViewById(R.id.btnGDPRUnderage);
    btnUnder.setOnClickListener
    (
      new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          GDPRUtils.createAlertDialog(getGDPRActivity(),
              getString(R.string.gdpr_underage_title),
              getString(R.string.gdpr_underage_message),
              new GDPRUtils.IAlertDialogListener()
              {
                @Override
                public void onOKButton()
                {
                  // Runs only when the dialog's OK is pressed. Under-age and setup are both stored
                  // before finishing, so the flow counts as done without any consent items.
                  getGDPRActivity().getPreferences().setUnderAge(true);
                  getGDPRActivity().getPreferences().setSetup(true);
                  getGDPRActivity().finishGDPR();
                }
              });
        }
      }
    );


    /* Grab a reference to the question view */
    mtxtQuestion = objRoot.findViewById(R.id.gdpr_age_question);

    /* Create the country select spinner and respond to selection */
    mspinCountry = objRoot.findViewById(R.id.gdpr_country_spinner);
    // Position 0 is the placeholder entry. Position 1 alone marks the user an EU citizen; every
    // other country stores false.
    mspinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // If the default item is selected, hide the buttons
        if(position == 0)
        {
          hideButtons();
        }
        else
        {
          // Store whether the user is an EU citizen and update the age question
          getGDPRActivity().getPreferences().setEUCitizen(position == 1);
          // The spinner position indexes the consent age array directly. The array must follow the
          // spinner's entry order, with a slot for the placeholder at 0.
          showAgeQuestion(position);
          showButtons();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    /* Get a refrerence to the buttons layout and hide it */
    mviewButtonsLayout = objRoot.findViewById(R.id.gdpr_age_layout);
    // The buttons stay hidden until a country other than the placeholder is chosen.
    hideButtons();

    /* Retrieve the list of country consent ages */
    marrConsentAge = getResources().getIntArray(R.array.country_consent_age);


    getGDPRActivity().setGDPRTitle(getString(R.string.gdpr_title_privacy_age));

    return objRoot;
  }

  /**
   * Show the age question for the consent age of the country chosen in the spinner
   */
  private void showAgeQuestion(int nIndex)
  {
    // Ask the user to confirm their age
    String strQuestion = String.format(getString(R.string.gdpr_age_question), marrConsentAge[nIndex]);
    // The consent age fills the question's format argument; an entry of 16 at the chosen index
    // asks about age 16.
    mtxtQuestion.setText(strQuestion);
  }

  /**
   * Hide the group of buttons that allow the user to progress
   */
  private void hideButtons()
  {
    mviewButtonsLayout.setVisibility(View.GONE);
  }

  /**
   * Show the group of buttons that allow the user to progress
   */
  private void showButtons()
  {
    mviewButtonsLayout.setVisibility(View.VISIBLE);
  }
}
