package com.soltelix.android.phonics.childlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.soltelix.android.phonics.R;

/**
 * Explains the child lock; OK makes the lock the home screen and turns it on.
 */
public class LockExplanationActivity extends Activity {

	private HomeButtonManager mHomeButtonManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.child_lock);
		mHomeButtonManager = new HomeButtonManager(this);

		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableChildLock();
			}
		});

		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void enableChildLock() {
		// Enables the lock's home component first; the checks below then see which home app
		// Android resolves.
		mHomeButtonManager.setupHomeReplacement();

		if (mHomeButtonManager.isDefault()) {
			// The lock already answers Home, so the preference is saved and no chooser is needed.
			mHomeButtonManager.savePreferences(true);
			finish();
		} else if (mHomeButtonManager.hasDifferentDefault()) {
			// No home app is chosen yet: Android asks, and the parent picks the lock as default.
			mHomeButtonManager.savePreferences(true);
			Toast.makeText(this, R.string.child_lock_default_checkbox_warning, Toast.LENGTH_LONG).show();
			startActivity(mHomeButtonManager.createHomeIntent());
			finish();
		} else {
			// Another home app is the fixed default, so the lock could not catch the Home key.
			mHomeButtonManager.removeHomeReplacementKeepRunning();
			Toast.makeText(this, getString(R.string.child_lock_not_supported, mHomeButtonManager.getHomeApp()),
					Toast.LENGTH_LONG).show();
		}
	}
}
