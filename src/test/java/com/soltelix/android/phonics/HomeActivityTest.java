/*
 * Tests the home screen's start-up behaviour under Robolectric: the changelog dialog, run
 * counting, background choice by screen size, the rating prompt, the market links and the tablet
 * offer on API 11. Each test starts the home activity through AppRun and then checks the dialog
 * Robolectric recorded last, the intent the activity started next, or values in the default shared
 * preferences. Those preferences carry over between starts within a test, so each assertion
 * depends on the starts before it. prepareRuns seeds the preferences and clears the recorded
 * dialog before a start.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One day in milliseconds (86,400,000), used to back-date the stored first-run time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * These are the default preferences the app reads, so values written here change what the next
     * start sees.
     */
    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void whatsNewShowsOnFirstStartAndNewVersionsAndEachStartCountsARun() {
        HomeActivity home = AppRun.startHome().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.changelog_title), shadowOf(dialog).getTitle());
        assertEquals(home.getString(R.string.changelog),
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        // The shown version is stored under change_log_version, and this is what keeps the
        // changelog away on the second start.
        assertEquals("1.0.0", mPreferences.getString("change_log_version", null));
        dialog.dismiss();

        // Clearing the recorded dialog means the null check below shows that the second start
        // opened none, rather than still seeing the first dialog.
        ShadowAlertDialog.reset();
        AppRun.startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Each start adds one to runCount, so two starts leave 2.
        assertEquals(2, mPreferences.getInt("runCount", 0));

        // An older stored version, differing from 1.0.0, brings the changelog back on the third
        // start, which also brings the count to 3.
        mPreferences.edit().putString("change_log_version", "0.9").commit();
        AppRun.startHome();
        assertEquals(home.getString(R.string.changelog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(3, mPreferences.getInt("runCount", 0));
    }

    @Test
    public void backgroundsFitTheScreenOrTakeTheLargest() {
        HomeActivity home = AppRun.startHome().get();
        assertEquals(R.drawable.blackboard_800x480, backgroundOf(home, R.id.root));
        assertEquals(R.drawable.main_menu_800x480, backgroundOf(home, R.id.bg));

        // A larger portrait screen, 1280x800 dp; here the 1024x600 drawables are expected instead
        // of the 800x480 ones.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-port");
        home = AppRun.startHome().get();
        assertEquals(R.drawable.blackboard_1024x600, backgroundOf(home, R.id.root));
        assertEquals(R.drawable.main_menu_1024x600, backgroundOf(home, R.id.bg));
    }

    @Test
    public void ratingRequestFromTheSixthRunAndFourthDayOnce() {
        // Three cases are checked. With 4 stored runs and more than four days, no prompt appears.
        // With 5 stored runs and three and a half days, no prompt appears. With 5 stored runs and
        // four days plus one second, the prompt appears. The stored count is of earlier runs, so
        // storing 5 makes this start the sixth.
        prepareRuns(4, 4 * DAY + 1000);
        AppRun.startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prepareRuns(5, 3 * DAY + DAY / 2);
        AppRun.startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prepareRuns(5, 4 * DAY + 1000);
        HomeActivity home = AppRun.startHome().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.like_this_app), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.advance(0);
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.soltelix.android.phonics", market.getDataString());

        // After the positive answer, a further start shows no prompt even though both limits still
        // hold, so the prompt appears only once.
        ShadowAlertDialog.reset();
        AppRun.startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nextStepPromotionLeadsToTheMarketOrBack() throws InterruptedException {
        NextStepActivity promo = AppRun.startFromHome(R.id.next_step, NextStepActivity.class).get();
        promo.findViewById(R.id.yes_button).performClick();
        Intent market = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:soltelix", market.getDataString());
        // Yes starts the publisher's market search and closes the promotion.
        assertTrue(promo.isFinishing());

        promo = AppRun.startFromHome(R.id.next_step, NextStepActivity.class).get();
        promo.findViewById(R.id.no_button).performClick();
        // No closes the promotion without starting anything.
        assertNull(shadowOf(promo).getNextStartedActivity());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void moreGamesOpensThePublishersMarketSearch() {
        HomeActivity home = AppRun.startHome().get();
        home.findViewById(R.id.more_games).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:soltelix", market.getDataString());
    }

    @Test
    public void tabletOfferOnHoneycomb() {
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers overwrites the static SDK_INT so the activity sees API 11; the finally
        // block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 11);
        try {
            HomeActivity home = AppRun.startHome().get();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Tablet Version", shadowOf(offer).getTitle());
            assertFalse(home.isFinishing());
            // Declining the offer finishes the home activity itself.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.advance(0);
            assertTrue(home.isFinishing());

            home = AppRun.startHome().get();
            // The offer appears again on the next start, so declining is not remembered; accepting
            // opens the listing of the package with the .hd suffix.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.advance(0);
            assertEquals("market://details?id=com.soltelix.android.phonics.hd",
                    shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Stores the runs so far and a first run that long ago, with the changelog already seen. */
    private void prepareRuns(int runs, long sinceFirstRun) {
        // Clears any dialog recorded by an earlier start in the same test, so a null check after
        // the next start refers only to that start.
        ShadowAlertDialog.reset();
        mPreferences.edit()
                .putInt("runCount", runs)
                .putLong("firstRunTimestamp", System.currentTimeMillis() - sinceFirstRun)
                .putString("change_log_version", "1.0.0")
                .commit();
    }

    /**
     * Compares backgrounds by the resource id Robolectric recorded when it created the view's
     * drawable, not by pixels.
     */
    private static int backgroundOf(HomeActivity home, int viewId) {
        return shadowOf(home.findViewById(viewId).getBackground()).getCreatedFromResId();
    }
}
