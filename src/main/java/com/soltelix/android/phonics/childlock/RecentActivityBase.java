/*
 * Base for the purger activities: finishes itself every time it resumes.
 */
package com.soltelix.android.phonics.childlock;

import android.app.Activity;

public class RecentActivityBase extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
