/*
 * Enables and launches eight throwaway activities, each started in a new task, that close as soon
 * as they resume, and can later disable them again. A static flag lets each direction run only
 * once per switch, so repeated start calls do nothing until a disable call runs, and the reverse.
 * Each purger is enabled in the package manager before it is started, since a disabled activity
 * cannot be launched.
 */
package com.soltelix.android.phonics.childlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityPurger {
	private static final int STACK_SIZE = 8;
	
	/**
	 * Enables and starts eight activities that finish themselves on resume
	 */
	public static void startActivityPurgers(Context context) {
		if (sPurgersActivated) return;
		
		for (int i = 1; i <= STACK_SIZE; i++) {
			enableActivityPurger(context, i);
			startActivityPurger(context, i);
		}
		
		sPurgersActivated = true;
	}
	
	public static void disableActivityPurgers(Context context) {
		if (sPurgersActivated == false) return;
		
		for (int i = 1; i <= STACK_SIZE; i++) {
			disableActivityPurger(context, i);
		}
		
		sPurgersActivated = false;
	}
	
	private static boolean sPurgersActivated;

	private static void disableActivityPurger(Context context, int activityId) {
		ComponentName componentName = new ComponentName(context, getClassName(activityId));
		context.getPackageManager().setComponentEnabledSetting(componentName, 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private static void enableActivityPurger(Context context, int activityId) {
		ComponentName componentName = new ComponentName(context, getClassName(activityId));
		context.getPackageManager().setComponentEnabledSetting(componentName, 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	private static String getClassName(int activityId) {
		// Builds the name from RecentActivity1 by swapping its 1 for the index, e.g. 5 gives
		// RecentActivity5.
		return RecentActivity1.class.getName().replaceFirst("1", "" + activityId);
	}

	private static void startActivityPurger(Context context, int activityId) {
		final Intent recentActIntent = new Intent();
		
		try {
			final String recentActName = RecentActivity1.class.getName().replace("1", "" + activityId);
			recentActIntent.setClass(context, Class.forName(recentActName));
			
			// NEW_TASK allows starting from any Context; NO_ANIMATION suppresses the transition
			// for these brief appearances.
			recentActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			context.startActivity(recentActIntent);
		} catch (ClassNotFoundException e) {
			// A class missing for an index in 1 to 8 ends the loop with a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
