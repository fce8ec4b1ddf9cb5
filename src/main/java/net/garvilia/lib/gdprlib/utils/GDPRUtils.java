package net.garvilia.lib.gdprlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import net.garvilia.lib.gdprlib.R;

/**
 * Class used by GDPR Library that contain util functions.
 */
public class GDPRUtils {

    /**
     * Checks if time has passed for GDPR
     *
     * @return True if passed
     */
    public static boolean isTimeForGDPR() {
        Calendar objCal = Calendar.getInstance();

        int nYear = objCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so May gives 4 and becomes 5 here.
        int nMonth = objCal.get(Calendar.MONTH) + 1;
        int nDay = objCal.get(Calendar.DAY_OF_MONTH);

        // Year is checked first, then month, then day; a later year or month returns true without
        // looking at the day.
        if (nYear > 2018) {
            return true;
        } else if (nYear == 2018) {
            if (nMonth > 5) {
                return true;
            } else if (nMonth == 5) {
                if (nDay >= 25) {
                    return true;
                }
            }
        }

        // Any date before the cutoff falls through to false.
        return false;
    }

    /**
     * Utility function for reading file from
     * assets folder that is used like resource
     * of this application
     *
     * @param strPathToFile Path to file
     * @return Content of file
     */
    public static String readFile(Context currentContext, String strPathToFile) throws IOException {
        // A missing asset makes open throw IOException to the caller.
        BufferedReader objReader = new BufferedReader(
                new InputStreamReader(currentContext.getAssets().open(strPathToFile), "UTF-8"));

        StringBuilder strRet = new StringBuilder();

        String strLine = null;
        // readLine drops line terminators and nothing is added back, so "a\nb" in the file comes
        // back as "ab".
        try {
            while ((strLine = objReader.readLine()) != null) {
                strRet.append(strLine);
            }
        } finally {
            objReader.close();
        }

        return strRet.toString();
    }

    /**
     * Creates an alert dialog with button OK and title, text set.
     *
     * @param currentActivity Current activity
     * @param strTitle Title of alert
     * @param strText Text of Alert
     * @param objListener Listener function.
     */
    public static void createAlertDialog(final Activity currentActivity,
                                         String strTitle, String strText,
                                         IAlertDialogListener objListener) {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(currentActivity);

        // Copied to a final local so the anonymous click listener can capture it.
        final IAlertDialogListener listener = objListener;

        // With cancel turned off, back or an outside tap does not close the dialog; only OK does,
        // and a null listener just closes it.
        objBuilder.setMessage(strText).setTitle(strTitle).setCancelable(false).setPositiveButton(
                currentActivity.getString(R.string.gdpr_ok),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      if (listener != null) {
                          listener.onOKButton();
                      }
                    }
                });

        final AlertDialog objDialog = objBuilder.create();
        // The buttons are recoloured in onShow because their views only exist once the dialog is
        // shown.
        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface objShownDialog) {
                objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        currentActivity.getBaseContext().getResources().getColor(
                                R.color.colorPrimaryDarkGDPR));
                objDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                        currentActivity.getBaseContext().getResources().getColor(
                                R.color.colorPrimaryDarkGDPR));
                objDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        currentActivity.getBaseContext().getResources().getColor(
                                R.color.colorPrimaryDarkGDPR));
            }
        });
        objDialog.show();
    }

    /**
     * Alert Dialog listener interface
     */
    public interface IAlertDialogListener {
        /**
         * Fires on ok button
         */
        void onOKButton();
    }

}
