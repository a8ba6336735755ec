/*
 * Holds the global DEBUG switch and installs a process-wide uncaught exception handler that logs
 * the error and its stack frames before handing the error on. It also gives a rough free-memory
 * figure.
 */
package com.cybezo.android.utility;

import android.os.Debug;

public class Utility
{
	public final static boolean DEBUG = false;
	
	public static void SetUpGlobalExceptionHandler()
	{
		// The current default handler is captured before it is replaced so that crashes still
		// reach it; calling this twice wraps the wrapper.
		final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(
			new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable error) {
					Log.E("Error: " + error);
					
					for (StackTraceElement element : error.getStackTrace())
						Log.E("..." + element);
					
					// Forwarding keeps whatever the previous handler did with the crash, in
					// addition to the logging above.
					if (defaultExceptionHandler != null)
						defaultExceptionHandler.uncaughtException(thread, error);
				}
			}
		);
	}
	
	public static long GetNativeMemoryAvailableSortOf()
	{
		Runtime runtime = Runtime.getRuntime();
		long totalNativeMemory = runtime.maxMemory();
		long allocatedNativeMemory = Debug.getNativeHeapAllocatedSize();
		// Mixes two different measures, the Java heap limit and the native heap's allocated size,
		// so the result is only an estimate.
		long freeNativeMemory = totalNativeMemory - allocatedNativeMemory;
		return freeNativeMemory;
	}
}
