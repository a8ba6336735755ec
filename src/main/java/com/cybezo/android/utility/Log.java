/*
 * Wraps android.util.Log under one fixed tag, with one method per level plus an error variant that
 * also takes a throwable. Each method writes only when Utility.DEBUG is true, and with DEBUG set
 * to false none of them writes anything.
 */
package com.cybezo.android.utility;

public class Log
{
	private final static String TAG = "cybezo";
	
	public static void V(String message)
	{
		if (Utility.DEBUG)
			android.util.Log.v(TAG, message);
	}
	
	public static void D(String message)
	{
		if (Utility.DEBUG)
			android.util.Log.d(TAG, message);
	}
	
	public static void I(String message)
	{
		if (Utility.DEBUG)
			android.util.Log.i(TAG, message);
	}

	public static void W(String message)
	{
		if (Utility.DEBUG)
			android.util.Log.w(TAG, message);
	}

	public static void E(String message)
	{
		if (Utility.DEBUG)
			android.util.Log.e(TAG, message);
	}

	public static void E(String message, Throwable throwable)
	{
		if (Utility.DEBUG)
			android.util.Log.e(TAG, message, throwable);
	}
}
