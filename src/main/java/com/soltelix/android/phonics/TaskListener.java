/*
 * Callback pair notified when a task starts and when it completes.
 */
package com.soltelix.android.phonics;

public interface TaskListener {
	void onTaskStarted();
	void onTaskCompleted();
}
