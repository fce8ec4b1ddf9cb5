/*
 * Drives the consent activity through Robolectric, started as WeatherStation starts it, then
 * checks which kind of ad request WSCurrentActivity's banner makes. setUp makes the user European
 * and stores current conditions under CITY, the city the banner check opens. Every test reaches
 * the consent screens through startConsent and reads the stored choice through a fresh
 * GDPRLibHelper. startConsent fills the station and consent fields; firstRun and appBarPrivacy
 * then use station, and recreation uses consent. Helpers that inspect the screen idle the main
 * looper first, so queued fragment transactions have run.
 */
package net.garvilia.app.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;

import net.garvilia.app.weatherstation.snapshot.CurrentConditionHolder;
import net.garvilia.lib.gdprlib.GDPRLibHelper;
import net.garvilia.lib.gdprlib.R;
import net.garvilia.lib.gdprlib.activity.GDPRMainActivity;
import net.garvilia.lib.gdprlib.fragment.GDPRAgeFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRBeginFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentDisplayFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentItemEditFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentItemFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRConsentSummaryFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRDeleteFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRDownloadFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRModifyFragment;
import net.garvilia.lib.gdprlib.fragment.GDPRReviewFragment;
import net.garvilia.lib.weatherlib.model.CurrentWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Consent flow (GDPRMainActivity as WeatherStation starts it) and the banner request
 * of WSCurrentActivity that follows the stored choice.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRFlowTest
{
    /**
     * Used both as the key of the stored conditions file and as the curCity extra, so both name
     * the same city.
     */
    static final String CITY = "London,GB";
    Context context;
    /**
     * Set by startConsent; firstRun pauses and resumes it around the consent screens.
     */
    ActivityController<WeatherStation> station;
    /**
     * Set by startConsent and kept so a test can recreate the consent activity.
     */
    ActivityController<GDPRMainActivity> consent;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // A French SIM makes the user European, so the consent flow is due.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CurrentConditionHolder holder = new CurrentConditionHolder();
        // An empty CurrentWeather gives the holder its base values; weatherId and city are then
        // set by hand before the holder is written as JSON under CITY.
        holder.loadFromWeather(new CurrentWeather());
        holder.weatherId = 800;
        holder.city = "London";
        new WeatherRepository(context).writeCurrentFile(CITY, holder.toJson().toString());
    }

    // Reads the stored consent as the app's helper does.
    GDPRLibHelper helper()
    {
        GDPRLibHelper helper = new GDPRLibHelper(context);
        // ADMOB is the only consent item configured, and it is the item the assertions and the
        // review list rely on.
        helper.setConsentItemsString("ADMOB");
        return helper;
    }

    // Starts WeatherStation as the launcher does and builds the consent activity it starts: at its
    // start while consent is due, else from its Privacy entry, offered once consent is set up.
    GDPRMainActivity startConsent()
    {
        station = Robolectric.buildActivity(WeatherStation.class).setup();
        // When consent is due, WeatherStation starts the consent activity itself; a null intent
        // means it did not, so the menu path is taken.
        Intent intent = shadowOf(station.get()).getNextStartedActivity();
        if(intent == null)
        {
            // Builds and prepares an options menu by hand, then requires Privacy to be visible
            // before selecting it.
            Menu menu = new MenuBuilder(station.get());
            station.get().onCreateOptionsMenu(menu);
            station.get().onPrepareOptionsMenu(menu);
            MenuItem privacy = menu.findItem(net.garvilia.app.weatherstation.R.id.menu_privacy);
            assertTrue(privacy.isVisible());
            station.get().onOptionsItemSelected(privacy);
            intent = shadowOf(station.get()).getNextStartedActivity();
        }
        assertEquals(GDPRMainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent WeatherStation sent, so its extras arrive unchanged.
        consent = Robolectric.buildActivity(GDPRMainActivity.class, intent).setup();
        return consent.get();
    }

    static Fragment shown(GDPRMainActivity activity)
    {
        // Idles first so that a fragment replaced by the last click is committed before the lookup
        // by container id.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.gdpr_content);
    }

    static void click(GDPRMainActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Idles after the click so the screen it opens is in place when the caller checks.
        ShadowLooper.idleMainLooper();
    }

    // Privacy in the app bar's menu of the WeatherStation that started the consent activity.
    MenuItem appBarPrivacy()
    {
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) station.get().findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(net.garvilia.app.weatherstation.R.id.menu_privacy);
    }

    // Runs begin, age, the ADMOB step and the summary; true agrees to ADMOB.
    void firstRun(boolean agree)
    {
        // Consent must be due at the start, so after an earlier run clearConsent has to come
        // first.
        assertTrue(helper().mustStartConsent());
        GDPRMainActivity activity = startConsent();
        // Privacy stays hidden while consent is still due.
        assertFalse(appBarPrivacy().isVisible());
        // Pausing WeatherStation matches it sitting behind the consent activity, so the resume
        // below runs its resume logic again.
        station.pause();
        assertTrue(shown(activity) instanceof GDPRBeginFragment);
        click(activity, R.id.btnGDPRStart);
        assertTrue(shown(activity) instanceof GDPRAgeFragment);
        click(activity, R.id.btnGDPRAge);
        assertTrue(shown(activity) instanceof GDPRConsentItemFragment);
        // These two buttons decide the stored ADMOB answer.
        click(activity, agree ? R.id.btnGDPRDoneStep : R.id.btnGDPRDoneStepDisagree);
        assertTrue(shown(activity) instanceof GDPRConsentSummaryFragment);
        click(activity, R.id.btnGDPRDone);
        // After Done the activity finishes, consent is no longer due, and editing becomes
        // available.
        assertTrue(activity.isFinishing());
        assertFalse(helper().mustStartConsent());
        assertTrue(helper().mustProvideEditing());

        // Back on the same main screen, Privacy is offered
        station.resume();
        assertTrue(appBarPrivacy().isVisible());
    }

    // True when the current-conditions banner's last request asks for non-personalised ads.
    boolean bannerNonPersonalised()
    {
        // Builds a fresh activity on each call, so it reads the consent stored at that moment.
        Intent intent = new Intent(context, WSCurrentActivity.class).putExtra("curCity", CITY);
        WSCurrentActivity activity = Robolectric.buildActivity(WSCurrentActivity.class, intent).setup().get();
        Bundle extras = activity.adView.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // No AdMob extras means a personalised request; when extras exist, npa must be "1".
        if(extras == null) return false;
        assertEquals("1", extras.getString("npa"));
        return true;
    }

    void clearConsent()
    {
        // commit writes synchronously, so the next helper() sees no consent and firstRun can start
        // over.
        context.getSharedPreferences("gdpr_prefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void firstRunDecidesWhetherTheBannerIsPersonalised()
    {
        // Both choices run in one test; the second firstRun needs clearConsent before it and
        // replaces station.
        firstRun(true);
        assertTrue(helper().isConsentItemAgreed("ADMOB"));
        assertFalse(bannerNonPersonalised());

        clearConsent();
        firstRun(false);
        assertFalse(helper().isConsentItemAgreed("ADMOB"));
        assertTrue(bannerNonPersonalised());
    }

    // Recreated at a consent step (a rotation), the flow starts again from its first screen, which
    // back closes.
    @Test
    public void recreatedAtAStepTheFlowStartsAgain()
    {
        GDPRMainActivity activity = startConsent();
        click(activity, R.id.btnGDPRStart);
        click(activity, R.id.btnGDPRAge);
        assertTrue(shown(activity) instanceof GDPRConsentItemFragment);
        // recreate returns a new instance, so activity is reassigned before the checks that
        // follow.
        activity = consent.recreate().get();
        assertTrue(shown(activity) instanceof GDPRBeginFragment);
        // A single back-stack entry remains, so one back press finishes the activity.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void underAgeEndsTheFlowWithNonPersonalisedAds()
    {
        GDPRMainActivity activity = startConsent();
        click(activity, R.id.btnGDPRStart);
        click(activity, R.id.btnGDPRUnderage);
        // Underage asks for confirmation in a dialog; its positive button confirms, and the looper
        // must idle afterwards for the flow to finish.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // Underage is stored as such, consent is no longer due, and the banner requests
        // non-personalised ads.
        assertTrue(helper().getPreferences().isUnderAge());
        assertFalse(helper().mustStartConsent());
        assertTrue(bannerNonPersonalised());
    }

    @Test
    public void editingScreenOpensEachScreenAndStoresAChange()
    {
        firstRun(true);
        // Consent is no longer due after firstRun, so startConsent takes the Privacy menu path and
        // the flow opens on the editing screen.
        GDPRMainActivity activity = startConsent();
        assertTrue(shown(activity) instanceof GDPRModifyFragment);
        // buttons and screens pair by index and must stay the same length; after each screen, back
        // returns to editing.
        int[] buttons = { R.id.btnGDPRView, R.id.btnGDPRReview, R.id.btnGDPRDelete, R.id.btnGDPRDownload };
        Class<?>[] screens = { GDPRConsentDisplayFragment.class, GDPRReviewFragment.class, GDPRDeleteFragment.class, GDPRDownloadFragment.class };
        for(int i = 0; i < buttons.length; i++)
        {
            click(activity, buttons[i]);
            assertEquals(screens[i], shown(activity).getClass());
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof GDPRModifyFragment);
        }

        // Change ADMOB to refused on the review screen.
        click(activity, R.id.btnGDPRReview);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewConsentList);
        // The list is measured and laid out at a fixed 480 by 800 so its view holders exist;
        // without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 0 is taken as the ADMOB row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gdpr_ci_change).performClick();
        assertTrue(shown(activity) instanceof GDPRConsentItemEditFragment);
        // Disagreeing on the edit screen stores the refusal and returns to the review screen.
        click(activity, R.id.btnGDPRDoneStepDisagree);
        assertTrue(shown(activity) instanceof GDPRReviewFragment);

        assertFalse(helper().isConsentItemAgreed("ADMOB"));
        assertTrue(bannerNonPersonalised());
    }
}
