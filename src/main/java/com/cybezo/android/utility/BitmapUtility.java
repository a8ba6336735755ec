/*
 * Loads bitmaps from resources at their stored pixel size, keeps two shared placeholder bitmaps (a
 * default one and a not-found one), and records each loaded bitmap with a label in a map used only
 * for log messages. The placeholders load once through their setters, and GetIsReal and Release
 * tell them apart from real images by reference. So the setters must run before those checks mean
 * anything. Release recycles a non-placeholder bitmap and drops its map entry, so the map holds
 * each loaded bitmap until it is released.
 */
package com.cybezo.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtility
{
	private static Bitmap DefaultBitmap = null;
	private static Bitmap NotFoundBitmap = null;
	
	private static Map<Bitmap, String> ForDebugOnly = new HashMap<Bitmap, String>();

	public static void SetDefaultImage(Context context, int resourceID)
	{
		// Only the first call loads anything; later calls with a different resource ID are
		// ignored.
		if (DefaultBitmap == null)
			DefaultBitmap = GetResource(context, resourceID);
	}

	public static Bitmap GetDefaultImage()
	{
		return DefaultBitmap;
	}

	public static void SetNotFoundImage(Context context, int resourceID)
	{
		if (NotFoundBitmap == null)
			NotFoundBitmap = GetResource(context, resourceID);
	}

	public static Bitmap GetNotFoundImage()
	{
		return NotFoundBitmap;
	}
	
	public static boolean GetIsReal(Bitmap bitmap)
	{
		return
			bitmap != null && 
			!bitmap.isRecycled() && 
			bitmap != DefaultBitmap && 
			bitmap != NotFoundBitmap;
	}

	public static Bitmap GetResource(Context context, int resourceID)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the decoded bitmap at the resource's own pixel size,
		// whatever the screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID, options);

		// decodeResource returns null when the resource cannot be decoded; throwing here means
		// callers get either a bitmap or an exception.
		if (bitmap == null)
			throw new NullPointerException("no image");
		
		Debug(bitmap, resourceID + "");
		return bitmap;
	}
	
	public static void Debug(Bitmap bitmap, String id)
	{
		// A bitmap already present in the map is logged with its previous label, then its label is
		// overwritten.
		if (ForDebugOnly.containsKey(bitmap))
			Log.D("Bitmap already fetched:  " + id + " (was " + ForDebugOnly.get(bitmap) + ")");
		
		ForDebugOnly.put(bitmap, id);

		Log.D("Loaded:  " + id + "  (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	public static void Release(Bitmap bitmap)
	{
		// Placeholders are shared by every caller, so they are compared by reference and left
		// unrecycled here.
		if (
			bitmap != DefaultBitmap &&
			bitmap != NotFoundBitmap
			)
		{
			if (!ForDebugOnly.containsKey(bitmap))
				Log.D("Releasing unknown bitmap!  (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
			else
				Log.D("Releasing bitmap:  " + ForDebugOnly.get(bitmap) + "  (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

			ForDebugOnly.remove(bitmap);
			// After recycle the bitmap is unusable, which GetIsReal reports as not real.
			bitmap.recycle();
			System.gc();
		}
	}
}
