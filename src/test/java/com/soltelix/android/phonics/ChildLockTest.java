/*
 * Checks the child lock through the app's screens under Robolectric. It covers turning the lock on
 * and off in settings, what a locked Home does on start and on Back, and how games and the market
 * link behave while locked. Lock state is read from two places: the manager's saved preference and
 * the enabled state of the LockActivity component. The package manager is also asked which
 * activity answers the home intent. Each activity is built from the intent the previous screen
 * started, so every step follows the one before.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.soltelix.android.phonics.childlock.ActivityPurger;
import com.soltelix.android.phonics.childlock.HomeButtonManager;
import com.soltelix.android.phonics.childlock.LockActivity;
import com.soltelix.android.phonics.childlock.LockExplanationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final PackageManager mPm = mContext.getPackageManager();

    /**
     * A manager of its own on the application context; the tests turn the lock on with it before
     * Home starts and read the lock's state through it.
     */
    private final HomeButtonManager mManager = new HomeButtonManager(mContext);

    @Test
    public void settingsTurnTheLockOnThroughTheExplanationAndOffAtOnce() throws InterruptedException {
        HomeActivity home = AppRun.startHome().get();
        home.findViewById(R.id.preferences).performClick();
        ActivityController<PreferencesActivity> settings =
                Robolectric.buildActivity(PreferencesActivity.class, AppRun.nextStarted(home)).setup();
        CheckBoxPreference box = (CheckBoxPreference) settings.get().findPreference(HomeButtonManager.LOCK_ENABLED_KEY);

        // Clicking the box leaves it unchecked and only starts the explanation; the lock comes on
        // only after OK.
        clickLockBox(settings.get());
        assertFalse(box.isChecked());
        LockExplanationActivity explanation = startExplanation(settings.get());
        explanation.findViewById(R.id.ok_button).performClick();
        assertTrue(explanation.isFinishing());
        assertTrue(mManager.isChildLockEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, lockState());
        assertEquals(LockActivity.class.getName(), homeApp().activityInfo.name);

        // After settings resume, the box shows the lock as on.
        settings.pause().resume();
        assertTrue(box.isChecked());

        // Turning the lock off needs no explanation: one click disables the component and leaves
        // no home answer.
        clickLockBox(settings.get());
        assertFalse(box.isChecked());
        assertFalse(mManager.isChildLockEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, lockState());
        assertNull(homeApp());
    }

    @Test
    public void cancellingTheExplanationLeavesTheLockOff() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        clickLockBox(settings);
        LockExplanationActivity explanation = startExplanation(settings);
        explanation.findViewById(R.id.cancel_button).performClick();
        assertTrue(explanation.isFinishing());
        assertFalse(mManager.isChildLockEnabled());
        // DEFAULT, not DISABLED: cancelling never touches the component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, lockState());
    }

    @Test
    public void lockedHomeCatchesHomeStartsThePurgersAndEndsOnlyOnThreeQuickBacks() {
        mManager.savePreferences(true);
        // Cleared so that this Home start is the one that launches the purgers.
        ReflectionHelpers.setStaticField(ActivityPurger.class, "sPurgersActivated", false);
        HomeActivity home = AppRun.startHome().get();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, lockState());
        // Eight purgers start in falling order, RecentActivity8 first, and each is left enabled.
        for (int i = 8; i >= 1; i--) {
            String purger = "com.soltelix.android.phonics.childlock.RecentActivity" + i;
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(purger, started.getComponent().getClassName());
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    mPm.getComponentEnabledSetting(new ComponentName(mContext, purger)));
        }

        AppRun.advance(6000);
        // A lone Back only shows the hint.
        pressBack(home);
        assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.child_lock_back_button_hint), R.id.text));
        AppRun.advance(6000);
        // This Back, 6 s after the first, starts a new series; with the next two 1 s apart, only
        // the third of them kills the process and disables the lock.
        pressBack(home);
        AppRun.advance(1000);
        pressBack(home);
        AppRun.advance(1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        pressBack(home);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, lockState());
    }

    @Test
    public void lockedGamesNeedThreeBacksAndLinksThreeQuickClicks() {
        mManager.savePreferences(true);
        HomeActivity home = AppRun.startHome().get();
        // Drains the purgers' starts so that the next started intent is the link's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the purgers
        }
        AppRun.advance(6000);

        // The link also needs three clicks: the first shows a hint, the second does nothing, the
        // third opens the market search and turns the lock off.
        home.findViewById(R.id.more_games).performClick();
        assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.child_lock_button_hint), R.id.text));
        home.findViewById(R.id.more_games).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.more_games).performClick();
        assertEquals("market://search?q=pub:soltelix", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, lockState());

        // The puzzle's sounds are loaded before the puzzle is built.
        SoundManager.getInstance(mContext).loadSoundsForPuzzle();
        PuzzleActivity game = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        AppRun.advance(6000);
        pressBack(game);
        assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.child_lock_back_button_hint_2), R.id.text));
        pressBack(game);
        assertFalse(game.isFinishing());
        pressBack(game);
        assertTrue(game.isFinishing());

        // With the lock off, LockActivity finishes as soon as it is created.
        assertTrue(Robolectric.buildActivity(LockActivity.class).create().get().isFinishing());
    }

    private static void clickLockBox(PreferencesActivity settings) {
        ListView list = settings.getListView();
        // Item 0 of the preference list is the lock box; the click goes through its adapter view,
        // as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private static LockExplanationActivity startExplanation(PreferencesActivity settings) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockExplanationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LockExplanationActivity.class, intent).setup().get();
    }

    private static void pressBack(android.app.Activity activity) {
        // Calls onKeyDown directly, so the activity's own Back handling runs without a dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private int lockState() {
        return mPm.getComponentEnabledSetting(new ComponentName(mContext, LockActivity.class));
    }

    private ResolveInfo homeApp() {
        // Null once nothing answers the home intent as a default.
        return mPm.resolveActivity(mManager.createHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
    }
}
