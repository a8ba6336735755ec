/*
 * Settings screen loaded from R.xml.preferences whose child lock checkbox mirrors
 * HomeButtonManager: turning it on opens LockExplanationActivity instead of saving, turning it off
 * removes the home replacement and saves false.
 */
package com.soltelix.android.phonics;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.soltelix.android.phonics.childlock.HomeButtonManager;
import com.soltelix.android.phonics.childlock.LockExplanationActivity;

public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private HomeButtonManager mHomeButtonManager;

    private CheckBoxPreference mChildLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        mHomeButtonManager = new HomeButtonManager(this);

        mChildLock = (CheckBoxPreference)findPreference(HomeButtonManager.LOCK_ENABLED_KEY);
        mChildLock.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the lock state on each resume, because ticking the box never stores it here;
        // the shown state comes only from HomeButtonManager.
        mChildLock.setChecked(mHomeButtonManager.isChildLockEnabled());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result;
        boolean enabled = (Boolean)newValue;

        if (enabled) {
            startActivity(new Intent(this, LockExplanationActivity.class));
            // Returning false rejects the change, so the box stays unchecked until onResume finds
            // the lock enabled.
            result = false;
        }
        else {
            mHomeButtonManager.removeHomeReplacementKeepRunning();
            mHomeButtonManager.savePreferences(false);
            // True lets the preference store and show the unchecked state.
            result = true;
        }

        return result;
    }
}
