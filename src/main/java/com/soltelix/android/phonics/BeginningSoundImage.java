/*
 * Represents one draggable choice picture drawn with OpenGL, holding its texture, its picture
 * name, a home position and a morph transform. Once the second draw has run, the image starts a
 * snap: over SNAP_TIME ms it flies from its current transform position to home with an ease-in
 * curve and a random tilt, then rests there. moveBy follows a drag and cancels any snap, and
 * comprisesPoint tests a touch against the current, possibly moving, position. The
 * transform-touching methods are synchronized so that reads and writes from different threads do
 * not interleave.
 */
package com.soltelix.android.phonics;

import android.graphics.Bitmap;

import com.cybezo.android.opengl.DrawableTexture;
import com.cybezo.android.opengl.GLMorph;
import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.utility.FrameClock;

import javax.microedition.khronos.opengles.GL10;

public class BeginningSoundImage
{
	private static final boolean SNAP_ON_SET_IMAGE = true;
	private static final boolean ROTATE_ON_SNAP = true;
	
	/**
	 * Milliseconds, compared against differences of FrameClock.Millis.
	 */
	private static final float SNAP_TIME = 500;
	
	private DrawableTexture texture;
	private String letter;

	/**
	 * Counts only the first two draws; on the second one the image is moved above its home and a
	 * snap starts, so it flies in.
	 */
	private int draws;
	private int x, y;
	private int width, height;
	private boolean visible;
	private boolean snapping;
	private long snapStartTime;
	private boolean snapLeftNotRight;
	private float snapFromX, snapFromY;
	
	private GLMorph morph;

	public BeginningSoundImage()
	{
		letter = null;
		draws = 0;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		snapping = false;
		snapStartTime = 0;
		snapLeftNotRight = false;
		snapFromX = 0;
		snapFromY = 0;

		texture = new DrawableTexture();
		texture.setExtraFlags(GLStage.BLEND);

		morph = new GLMorph();
	}
	
	public void position(GLStage stage, int _x, int _y)
	{
		x = _x;
		y = _y;
		
		morph.translateZ = stage.near * (stage.portraitNotLandscape ? stage.width : stage.height);
		
		// Half scale, matching width and height being stored at half the bitmap size in setImage.
		morph.scaleX
			=
			morph.scaleY
			=
			0.5f;
	}

	public void setImage(String _letter, Bitmap bitmap)
	{
		letter = _letter;
		texture.setBitmap(bitmap);
		
		// A 200-pixel-wide bitmap gives width 100, so the hit box spans translateX - 50 to
		// translateX + 50.
		width = bitmap.getWidth() >> 1;
		height = bitmap.getHeight() >> 1;
		
		// With no snap in progress, this snapping flag makes the next draw place the image
		// straight at home.
		if (BeginningSoundImage.SNAP_ON_SET_IMAGE)
			snapping = true;
	}
	
	public String getLetter()
	{
		return letter;
	}

	public void remakeTexture(GL10 gl)
	{
		texture.remake(gl);
		// Visibility returns only with a remade texture, so hide lasts until the next remake.
		visible = true;
	}
	
	public synchronized void draw(GL10 gl)
	{
		gl.glLoadIdentity();
		
		if (draws < 2)
		{
			if (++draws == 2)
			{
				morph.translateX = x;
				morph.translateY = height * 1.2f;
				
				snap();
			}			
		}

		// When elapsed time passes SNAP_TIME, a pending snap lands exactly at home; moveBy(0, 0)
		// then zeroes the tilt and clears snapping.
		if (FrameClock.Millis - snapStartTime > SNAP_TIME)
		{
			if (snapping)
			{
				morph.translateX = x;
				morph.translateY = y;
				
				moveBy(0, 0);
			}

			morph.morph(gl);

			if (visible)
				texture.draw(gl);
		}
		else
		{
			// Squaring gives an ease-in: at 250 of 500 ms the fraction is 0.5, squared to 0.25, so
			// the image has covered a quarter of the way.
			float percentage = (FrameClock.Millis - snapStartTime) / SNAP_TIME;
			percentage *= percentage;
			
			morph.translateX = x - snapFromX;
			// The first assignment holds the distance left, the second turns it into start +
			// distance * fraction.
			morph.translateX = snapFromX + morph.translateX * percentage;
			morph.translateY = y - snapFromY;
			morph.translateY = snapFromY + morph.translateY * percentage;
			// Doubled only for the tilt, which therefore grows from 0 to 2 over the snap.
			percentage *= 2;

			if (BeginningSoundImage.ROTATE_ON_SNAP)
			{
				morph.rotateX = snapLeftNotRight ? percentage : -percentage;
				morph.rotateY = percentage;
			}
			
			morph.morph(gl);

			if (visible)
				texture.draw(gl);
		}
	}

	public synchronized boolean comprisesPoint(float touchX, float touchY)
	{
		float halfWidth = width * .5f;
		float halfHeight = height * .5f;
		
		return
			touchX > morph.translateX - halfWidth && touchX < morph.translateX + halfWidth &&
			touchY > morph.translateY - halfHeight && touchY < morph.translateY + halfHeight;
	}
	
	public synchronized void moveBy(float deltaX, float deltaY)
	{
		morph.translateX += deltaX;
		morph.translateY += deltaY;

		if (BeginningSoundImage.ROTATE_ON_SNAP)
			morph.rotateX = morph.rotateY = 0;
		
		snapping = false;
		// A start time of 0 makes the elapsed check in draw true, so the static branch is used and
		// a dragged image stays put.
		snapStartTime = 0;
	}
	
	public synchronized void snap()
	{
		snapping = true;
		snapStartTime = FrameClock.Millis;
		// Picks the tilt direction with even odds for each snap.
		snapLeftNotRight = .5 > Math.random();
		
		snapFromX = morph.translateX;
		// The snap starts from wherever the transform is now, such as the end of a drag.
		snapFromY = morph.translateY;
	}
	
	public void hide()
	{
		visible = false;
	}
}
