/*
 * Switches the LockActivity component on or off, asks the package manager which activity currently
 * answers the home intent, and stores the lock setting in default shared preferences. mInfo caches
 * that answer; it is refreshed at construction, in setupHomeReplacement and on every getHomeApp
 * call, while getHomeActivity and therefore hasMultipleChoices read the cached value.
 * hasDifferentDefault is true only when this app is not the resolved home and the answer is a
 * chooser rather than a single app.
 */
package com.soltelix.android.phonics.childlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

public class HomeButtonManager {
	 public static final String LOCK_ENABLED_KEY = "child_lock_enabled";
	 Context mContext;
	 PackageManager mPm;
	 ResolveInfo mInfo;

	 public HomeButtonManager(Context context) {
		 mContext = context;
		 mPm = mContext.getPackageManager();
		 initialize();
	 }

	 private void initialize() {
		 // MATCH_DEFAULT_ONLY limits matches to activities declaring the DEFAULT category, which
		 // the intent also adds.
		 mInfo = mPm.resolveActivity(createHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
	 }
	 
	 private void removeHomeReplacement(boolean killApp) {
		 ComponentName componentName = new ComponentName(mContext, LockActivity.class);
		 // A flag of 0 lets the system kill this app when the component is disabled; DONT_KILL_APP
		 // keeps it running.
		 mPm.setComponentEnabledSetting(componentName, 
				 PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
				 killApp ? 0 : PackageManager.DONT_KILL_APP);
	 }
	 
	 public String getHomeActivity() {
		 return mInfo.activityInfo.toString();
	 }

	 public String getHomeApp() {
		 initialize();
		 ApplicationInfo applicationInfo = mInfo.activityInfo.applicationInfo;
		 return mPm.getApplicationLabel(applicationInfo).toString();
	 }
	 
	 public String getAppName() {
		 return mPm.getApplicationLabel(mContext.getApplicationInfo()).toString();
	 }
	 
	 public boolean hasDifferentDefault() {
		 return !isDefault() && hasMultipleChoices();
	 }
	 
	 public boolean hasMultipleChoices() {
		 // With no single home chosen, the resolved activity is the platform chooser, whose
		 // activity info names ResolverActivity.
		 return getHomeActivity().contains("ResolverActivity");
	 }
	 
	 public boolean isDefault() {
		 // Compares labels rather than packages: true when the resolved home app's label contains
		 // this app's label.
		 return getHomeApp().contains(getAppName());
	 }
	 
	 public void removeHomeReplacementAndExit() {
		 removeHomeReplacement(true);
	 }
	 
	 public void removeHomeReplacementKeepRunning() {
		 removeHomeReplacement(false);
	 }
	 
	 public boolean isChildLockEnabled() {
		 final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		 return preferences.getBoolean(LOCK_ENABLED_KEY, false);
	 }
	 
	 public Intent createHomeIntent() {
		 Intent intent  = new Intent();
		 intent.setAction(Intent.ACTION_MAIN)
		       .addCategory(Intent.CATEGORY_HOME)
		 	   .addCategory(Intent.CATEGORY_DEFAULT);
		 return intent;
	 }
	 
	 public void setupHomeReplacement() {
		 ComponentName componentName = new ComponentName(mContext, LockActivity.class);
		 mPm.setComponentEnabledSetting(componentName, 
					 PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
					 PackageManager.DONT_KILL_APP);
		 // Re-resolve so the cached answer reflects the newly enabled component.
		 initialize();
	 }
	 
	 public void savePreferences(boolean isLockEnabled) {
		 final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		 final SharedPreferences.Editor editor = preferences.edit();
		 editor.putBoolean(LOCK_ENABLED_KEY, isLockEnabled);
		 // commit writes synchronously, so the value is stored before this method returns.
		 editor.commit();
	 }
}
