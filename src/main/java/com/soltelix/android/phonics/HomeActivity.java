/*
 * Main menu screen: it launches four games and the settings, guards two more buttons behind the
 * child lock, and on each resume decides which one-time dialog to show. Each game button swaps the
 * background to a loading image, loads that game's sounds on a new thread, then starts the game
 * through a delayed post on the inherited mHandler. Run count, first-run time, the shown-rating
 * flag and the last seen changelog version live in the default SharedPreferences and drive the
 * rating and what's-new dialogs. When the inherited mHomeButtonManager reports the child lock on,
 * Back and the two buttons wrapped in ExternalLinkOnClickListener need repeated presses before
 * they leave the menu.
 */
package com.soltelix.android.phonics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelix.android.phonics.childlock.ActivityPurger;
import com.soltelix.android.phonics.childlock.BackButtonManager;

import java.util.Date;

public class HomeActivity extends BaseActivity {

    /**
     * Consulted only in onKeyDown, and only while the child lock is on.
     */
    private BackButtonManager mBackButtonManager;

    private SoundManager mSoundManager;

    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        View root = findViewById(R.id.root);
        root.setBackgroundResource(getDrawableResourceByResolution("blackboard"));

        mSoundManager = SoundManager.getInstance(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mBackButtonManager = new BackButtonManager(this, 2, R.string.child_lock_back_button_hint);

        registerCubeActivityListener();
        registerBeginningSoundActivityListener();
        registerIdentifyingLetterSoundActivityListener();
        registerPuzzleActivityListener();

        findViewById(R.id.preferences).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, PreferencesActivity.class));
            }
        });

        // Next step and more games go through ExternalLinkOnClickListener, so with the child lock
        // on they fire only after repeated taps; next step also waits the 1000 ms delay of the
        // private startActivity overload.
        findViewById(R.id.next_step).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.startActivity(NextStepActivity.class);
            }
        }));

        findViewById(R.id.more_games).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
            @Override
            public void run() {
                startMoreGamesActivity();
            }
        }));

        // Counted once per onCreate, not per resume; checkForRatingRequest needs a count above 5.
        increaseRunCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the menu background, replacing the loading image that a game button set before
        // the game started.
        View bg = findViewById(R.id.bg);
        bg.setBackgroundResource(getDrawableResourceByResolution("main_menu"));

        // API levels 11 and 12 get only the proposal dialog; the child lock setup and the
        // changelog and rating checks are skipped there.
        if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12) {
            showHoneycombProposal();
        }
        else {
            // With the child lock on, the home replacement and activity purgers are set up on
            // every resume and the changelog still shows when new, but the rating request never
            // does.
            if (mHomeButtonManager.isChildLockEnabled()) {
                mHomeButtonManager.setupHomeReplacement();
                ActivityPurger.startActivityPurgers(this);
                checkNewVersion();
            }
            else {
                // The rating request is considered only when no what's-new dialog was shown on
                // this resume, so the two never stack.
                if (!checkNewVersion()) {
                    checkForRatingRequest();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only Back under the child lock is intercepted; returning true consumes the key, so the
        // activity does not finish on a press the manager is still counting.
        if (mHomeButtonManager.isChildLockEnabled() && keyCode == KeyEvent.KEYCODE_BACK) {
            boolean processed = mBackButtonManager.onBackButtonPressed();

            // Once Back has been pressed the required number of times, the home replacement is
            // removed and the process is killed outright rather than finishing the activity.
            if (!processed) {
                mHomeButtonManager.removeHomeReplacementKeepRunning();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Overload of startActivity taking a class, called from the loader threads; it hands the
     * launch to mHandler with a 1000 ms delay, so the loading background stays up at least that
     * long after the sounds are loaded. Inside run, startActivity(i) resolves to the Intent
     * version, not back to this method.
     */
    private void startActivity(final Class<? extends Activity> activity) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(HomeActivity.this, activity);
                startActivity(i);
            }
        }, 1000);
    }

    private void registerCubeActivityListener() {
        findViewById(R.id.cube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on the UI thread before the loader thread starts, so the loading image is in
                // place before the blocking sound load begins.
                showLoadingScreen();

                Thread startBackgroundThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // the actual startup is postponed to allow the loading screen to be displayed
                        mSoundManager.loadSoundsForCube();
                        startActivity(CubeActivity.class);
                    }
                });
                startBackgroundThread.start();
            }
        });
    }

    private void registerBeginningSoundActivityListener() {
        findViewById(R.id.beginning_sound).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                // Sound loading blocks, so it runs on its own thread; the launch is queued only
                // after loadSoundsForBeginningSoundActivity returns.
                Thread loadSoundsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSoundManager.loadSoundsForBeginningSoundActivity();
                        startActivity(BeginningSoundActivity.class);
                    }
                });
                loadSoundsThread.start();
            }
        });
    }

    private void registerIdentifyingLetterSoundActivityListener() {
        findViewById(R.id.identifying_letter_sounds).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                // Same order as the other games: the bubbles sounds are loaded first and the
                // activity is launched from the same thread afterwards.
                Thread loadSoundsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSoundManager.loadSoundsForBubbles();
                        startActivity(BubblesActivity.class);
                    }
                });
                loadSoundsThread.start();
            }
        });
    }

    private void registerPuzzleActivityListener() {
        findViewById(R.id.blending_sounds).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                // PuzzleActivity finishes in onResume if SoundManager is not initialized, so its
                // sounds are loaded here before the launch.
                Thread loadSoundsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSoundManager.loadSoundsForPuzzle();
                        startActivity(PuzzleActivity.class);
                    }
                });
                loadSoundsThread.start();
            }
        });
    }

    /**
     * Only the bg view changes; onResume puts the menu image back when the user returns.
     */
    private void showLoadingScreen() {
        View bg = findViewById(R.id.bg);
        bg.setBackgroundResource(R.drawable.loading);
    }

    private void checkForRatingRequest() {
        // All three must hold: not shown before, more than 3 whole days since the first recorded
        // run, and more than 5 runs. The flag is tested first, so once it is set
        // getDaysCountSinceFirstRun is no longer called from here.
        if (!mPreferences.getBoolean("ratingRequestShown", false) && getDaysCountSinceFirstRun() > 3 && getRunCount() > 5) {
            // The flag is stored before the dialog opens, so the request appears at most once
            // whichever button is chosen.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("ratingRequestShown", true);
            editor.commit();

            showRatingRequestDialog();
        }
    }

    private void increaseRunCount() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // A missing count reads as 0, so the first onCreate stores 1.
        editor.putInt("runCount", getRunCount() + 1);
        editor.commit();
    }

    /**
     * The first call stores the current time as the first run and returns 0, so days are counted
     * from the first time this runs, not from install. Later calls return whole elapsed days
     * truncated by integer division: 100,000,000 ms gives 1, not 1.157.
     */
    public long getDaysCountSinceFirstRun() {
        long result;
        long t = mPreferences.getLong("firstRunTimestamp", 0);
        if (t == 0) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong("firstRunTimestamp", (new Date()).getTime());
            editor.commit();
            result = 0;
        }
        else {
            Date now = new Date();
            result = (now.getTime() - t) / 1000 / 60 / 60 / 24;
        }

        return result;
    }

    private void showRatingRequestDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the app's market listing through an ACTION_VIEW
                // intent; No thanks just dismisses.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.soltelix.android.phonics")));
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.like_this_app)
                .setMessage(getString(R.string.please_rate))
                .setPositiveButton(getString(R.string.rate_it), clickListener)
                .setNegativeButton(R.string.no_thanks, null)
                .show();
    }

    private int getRunCount() {
        return mPreferences.getInt("runCount", 0);
    }

    /**
     * Offers another edition of the app; declining finishes this activity, accepting opens that
     * edition's market listing.
     */
    private void showHoneycombProposal() {
        new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Tablet Version")
                .setMessage("There is a THD version of the app for your device. Would you like to install it?")
                .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.soltelix.android.phonics.hd")));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private boolean checkNewVersion() {
        // Takes the version number from the start of the changelog text: (?s) lets the trailing .*
        // swallow the remaining lines, so "Version 2.1" followed by notes becomes "2.1". If the
        // text does not start that way, replaceFirst returns it whole and the full text is
        // compared instead.
        String lastVersionStr = getString(R.string.changelog)
                .replaceFirst("(?s)^Version\\s+(\\d+(\\.\\d+)+).*", "$1");
        String knownVersion = mPreferences.getString("change_log_version", null);

        boolean isNew;
        // A null stored value on first launch also counts as new, so the changelog shows then too;
        // the version is saved before the dialog so it appears once per version.
        if (!lastVersionStr.equals(knownVersion)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("change_log_version", lastVersionStr);
            editor.commit();

            showWhatsNewDialog();

            isNew = true;
        }
        else {
            isNew = false;
        }

        return isNew;
    }

    /**
     * The dialog body is the changelog layout inflated without a parent; OK just closes it.
     */
    private void showWhatsNewDialog() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.changelog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.changelog_title);
        builder.setView(layout);
        builder.setPositiveButton("OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void startMoreGamesActivity() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:soltelix")));
    }

    /**
     * Gates a click action behind the child lock: with the lock off it runs at once, with it on it
     * needs three taps within 5 s of the hint.
     */
    private class ExternalLinkOnClickListener implements OnClickListener {

        private static final long HINT_INTERVAL_MILLIS = 5000;

        private Runnable mAction;

        /**
         * Starts at 0, so the first tap under the lock always shows the hint.
         */
        private long mLastHintTimestamp;

        private int mClickCounter;

        public ExternalLinkOnClickListener(Runnable action) {
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            if (!mHomeButtonManager.isChildLockEnabled()) {
                mAction.run();
            }
            else {
                long now = System.currentTimeMillis();
                // The window is measured from the last hint, not the last tap. Trace: a tap at 0 s
                // shows the hint and resets the count to 0; taps at 1 s and 2 s raise it to 1 and
                // 2, and the second of those runs the action. A tap after 5 s starts over with a
                // new hint.
                if (now - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {
                    showHint();
                    mLastHintTimestamp = now;
                    mClickCounter = 0;
                }
                else {
                    mClickCounter++;
                }

                if (mClickCounter >= 2) {
                    // The home replacement is removed before the action runs, the same step
                    // onKeyDown takes before ending the process.
                    mHomeButtonManager.removeHomeReplacementKeepRunning();
                    mAction.run();
                }
            }
        }

        private void showHint() {
            // The toast uses a custom view from child_lock_hint, centred on screen for the long
            // duration.
            View v = getLayoutInflater().inflate(R.layout.child_lock_hint, null);
            TextView textView = v.findViewById(R.id.text);
            textView.setText(R.string.child_lock_button_hint);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(v);
            toast.show();
        }
    }
}
