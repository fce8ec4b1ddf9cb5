/*
 * Decides on each call whether to ask the user to rate the app, keeping its counters in a private
 * preferences file named "rate_app". Each call adds one to a launch count and stamps a
 * first-launch time if none is stored. Once the count reaches 10, or 5 days pass since the stamp,
 * both are restarted and a three-button dialog is shown. Every button sets "dontshowagain", after
 * which later calls return at once. appName and packageName are static and filled by
 * showRateDialogIfDue, and the dialog reads them, so they must be set before the dialog text and
 * store link are built.
 */
package net.garvilia.app.weatherstation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class RateAppHelper
{		
	
	
	/**
	 * Both are overwritten on every showRateDialogIfDue call and read later by the dialog's text
	 * and store link.
	 */
	private static String appName = "";
	private static String packageName = "";
	
	private static final int REMINDER_DAYS = 5;
	private static final int LAUNCH_LIMIT = 10;
	
	public static void showRateDialogIfDue( Context context )
	{
		appName = context.getString(R.string.app_name);
		packageName = context.getApplicationInfo().packageName;
		
		SharedPreferences storage = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
		if(storage.getBoolean("dontshowagain", false) )
			return;
		
		SharedPreferences.Editor editor = storage.edit();
		
		// The count is raised before the thresholds are checked, so a stored 9 becomes 10 and
		// meets LAUNCH_LIMIT on this call.
		long launchCount = storage.getLong("launch_count", 0)+ 1;
		editor.putLong("launch_count", launchCount);
		Long dateLaunch = storage.getLong("date_first_launch", 0);
		
		// Zero means no time was ever stored, so the first call stamps the current time and the
		// five-day wait starts from it.
		if (dateLaunch == 0)
		{
			dateLaunch = System.currentTimeMillis(); 
			editor.putLong("date_first_launch", dateLaunch);
		}
		
		// Show after enough launches or after n days, then start counting again
		if ( launchCount >= LAUNCH_LIMIT)
		{
			// Both counters restart before the dialog opens, so it comes back after another 10
			// launches or 5 days unless a button sets "dontshowagain".
			editor.putLong("date_first_launch", System.currentTimeMillis());
			editor.putLong("launch_count", 0);
			editor.commit();
			// The same editor is handed to the dialog so its buttons write into this preferences
			// file.
			showRateDialog(context, editor);
		} 
		else if (System.currentTimeMillis() >= dateLaunch + ( REMINDER_DAYS * 24 * 60 * 60 * 1000)) 
		{
			// Reached when 5*24*60*60*1000 = 432,000,000 ms have passed since the stored time;
			// that product is computed in int and fits.
			editor.putLong("date_first_launch", System.currentTimeMillis());
			editor.putLong("launch_count", 0);
			editor.commit();
			showRateDialog( context, editor);
		}
		
		// When neither threshold is met, this saves the raised count and any new first-launch
		// time.
		editor.commit();
	}		
		
		
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{		
		
		final String lbltxt1 = context.getString(R.string.ws_rdlg_part1);
		final String lbltxt2 = context.getString(R.string.ws_rdlg_part2);
		final String btn1text = context.getString(R.string.ws_rdlg_btn1);
		final String btn2text = context.getString(R.string.ws_rdlg_btn2);
		final String btn3text = context.getString(R.string.ws_rdlg_btn3);
		final String rdtitle = context.getString(R.string.ws_rdlg_title);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The name is joined to the second part with no space, so any spacing must come from that
		// string.
		builder.setMessage(lbltxt1+ " "+ appName + lbltxt2);
		builder.setTitle(rdtitle+ " "+ appName);
		builder.setIcon(context.getApplicationInfo().icon);
		// Not cancelable, so the dialog only closes through one of its three buttons.
		builder.setCancelable(false);
		
		builder.setPositiveButton(btn1text, new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int id)
		   {
			   editor.putBoolean("dontshowagain", true);
			   editor.commit();
			   // Opens the app store listing for this package through a market: address.
			   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(	"market://details?id=" + packageName ));
			   context.startActivity(browserIntent);			   
	           dialog.dismiss();
	       }
        });
			
		builder.setNeutralButton(btn2text, new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int id)
		   {
			   editor.putBoolean("dontshowagain", true);
			   editor.commit();
			   
			   String email = "feedback@mail.example"; // recipients
			   String subject = "Weather Station suggestion";
			   String message = ""; // body of the email

			   Intent intent = new Intent(Intent.ACTION_SENDTO);
			   intent.setData( Uri.parse("mailto:" + Uri.encode(email) + 
					   "?subject=" + Uri.encode(subject) + 
					   "&body=" + Uri.encode(message)) );
			   
			   // The flag is already committed, so even if no mail app exists and the toast shows,
			   // the dialog will not come back.
			   try 
			   {			       
			       context.startActivity(Intent.createChooser(intent, "Send mail..."));
			   } 
			   catch (Exception ex) 
			   {
			       Toast.makeText(context, R.string.ws_nomail, Toast.LENGTH_SHORT).show();
			   }
			   
	           dialog.dismiss();
	       }
       });
	
		builder.setNegativeButton(btn3text, new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int id)
		   {
			// Records the user's choice so that showRateDialogIfDue stops asking.
			if (editor!= null)
			{
			   editor.putBoolean("dontshowagain", true);
			   editor.commit();
			}
	           dialog.dismiss();
       }
    });
	
	AlertDialog alert = builder.create();		
	alert.show();				
	}
}
