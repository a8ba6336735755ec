/*
 * Activity that finishes in onCreate, so starting it never shows a screen.
 */
package com.soltelix.android.phonics.childlock;

import android.app.Activity;
import android.os.Bundle;

public class LockActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
