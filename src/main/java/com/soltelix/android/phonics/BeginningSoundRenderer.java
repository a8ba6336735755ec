/*
 * Draws a 3D letter cube on an OpenGL stage, with four picture choices along the bottom, and lets
 * the user drag a choice onto the cube. Touches arrive at onTouch, which passes them to a
 * TouchListener that calls back touchDown, touchMove and touchUp; otherwise they go to the cube. A
 * drag released over the cube asks the activity to accept that choice's letter. Rebuilding the
 * choice textures is only flagged by remakeTextures(); the next onDrawFrame does the work with its
 * GL handle and then makes the choices visible.
 */
package com.soltelix.android.phonics;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.android.event.TouchHandler;
import com.cybezo.android.event.TouchListener;
import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.GLStageLight;
import com.cybezo.android.opengl.kidsphonics.Cube;
import com.cybezo.android.opengl.utility.Colors;
import com.cybezo.android.opengl.utility.FrameClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BeginningSoundRenderer implements GLSurfaceView.Renderer, TouchHandler, View.OnTouchListener {
	
	private BeginningSoundActivity activity	=	null;

	// OpenGL Stage and Cube Letter
	private GLStage									mStage					=	null;
	/**
	 * Set by the public remakeTextures() and cleared by the private one, which needs the GL handle
	 * that only onDrawFrame receives.
	 */
	private boolean									remake					=	false;
	private Cube									mCube					=	null;
	private int										cubeDiameter			=	0;

	// The four images to display
	private BeginningSoundImage[]					choices					=	null;
	private boolean									choicesVisible;
	
	// The current image being dragged
	private BeginningSoundImage						choiceDragging			=	null;
	
	// Touch listener for dragging the choices
	private View.OnTouchListener					onTouchListener;

	public BeginningSoundRenderer(BeginningSoundActivity activity)
	{
		this.activity	=	activity;
		
		mStage	=	new GLStage();
		mStage.setLight(0, new GLStageLight(Colors.DARK_GREY, Colors.WHITE, Colors.WHITE, new float[] { -2f, 1f, 10f, 1f }));
		
		Display d	=	activity.getWindowManager().getDefaultDisplay();
		// The cube is 40% of the smaller display side, e.g. 800x480 gives 480 * .4 = 192 pixels.
		cubeDiameter		=	Math.min(d.getWidth(), d.getHeight());
		cubeDiameter		=	(int) (cubeDiameter * .4);
		mCube				=	new Cube(cubeDiameter);
		
		onTouchListener	=	new TouchListener(this);
		
		choices		=	new BeginningSoundImage[4];
		for (int i = 0; i < 4; i++)
			choices[i]	=	new BeginningSoundImage();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		mStage.onSurfaceCreated(gl);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		mStage.onSurfaceChanged(gl, width, height);
		mCube.position(mStage, 0, 0);
		// Coordinates are centred on the stage, so -y is the bottom edge; with x a quarter of the
		// width, the choices sit at -1.5x, -0.5x, 0.5x and 1.5x, e.g. width 800 gives -300, -100,
		// 100, 300.
		int	y	=	height >> 1;
		int x	=	width	>> 2;
		choices[0].position(mStage, -x - (x >> 1), -y);
		choices[1].position(mStage, -(x >> 1), -y);
		choices[2].position(mStage,  x >> 1, -y);
		choices[3].position(mStage, (x >> 1) + x, -y);
	}

	public boolean onTouch(View v, MotionEvent e)
	{
		// Read before forwarding, so the cube is skipped both when this event ends a drag (touchUp
		// clears choiceDragging) and when it starts one (touchDown sets it).
		boolean	isDragging	=	hasChoiceDragging();
		
		if (choicesVisible)
			onTouchListener.onTouch(v, e);
		
		if (!isDragging && !hasChoiceDragging())
			mCube.onTouch(e);
		
		return true;
	}
	
	public boolean hasChoiceDragging()
	{
		return choiceDragging != null;
	}
	
	public void setImage(int which, String letter, Bitmap bitmap)
	{
		choices[which].setImage(letter, bitmap);
	}
	
	public void setCubeImage(Bitmap bitmap)
	{
		mCube.setImage(mCube.getFacingSide(), bitmap);
		mCube.dirty();
	}
	
	public void remakeTextures()
	{
		remake	=	true;
	}
	
	/**
	 * Choices become visible only once their textures exist, so onDrawFrame never draws them
	 * stale.
	 */
	private void remakeTextures(GL10 gl)
	{
		for (int i = 0; i < 4; i++)
			choices[i].remakeTexture(gl);
		remake				=	false;
		choicesVisible		=	true;
	}

	public void onDrawFrame(GL10 gl) 
	{
		if (remake)
			remakeTextures(gl);
		
		FrameClock.Tick();
		
		gl.glClearColor(.65f, .8f, 1f, 1f);
		GLStage.SetOptions(gl, 0);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// Draw the Cube first
		mCube.draw(gl);

		// Draw the choices
		if (choicesVisible)
			for (int i = 0; i < 4; i++)
				choices[i].draw(gl);
		
		FrameClock.FPS();
	}

	public void touchDown(View v, float x, float y) 
	{
		x	=	x - (mStage.width >> 1);
		// Flips y to point up and shifts it by half the stage height, like x, so the stage centre
		// is the origin; touchUp applies the same mapping so drop tests match.
		y	=	(-y) + (mStage.height >> 1);
		
		choiceDragging	=	null;
		for (int i = 0; i < 4; i++)
			if (choices[i].comprisesPoint(x, y))
				choiceDragging	=	choices[i];
	}
	
	public void multitouchMove(View v, float centerMove) {}

	public void touchMove(View v, float dx, float dy, float sx, float sy) 
	{
		// dy is negated because stage y points up while screen y points down.
		if (choiceDragging != null)
			choiceDragging.moveBy(dx, (-dy));
	}
	
	public void touchUp(View v, float x, float y, float spanx, float spany, float velx, float vely, boolean shortPress, long msec) 
	{
		if (choiceDragging != null)
		{
			x	=	x - (mStage.width >> 1);
			y	=	-y + (mStage.height >> 1);
			
			// The drop zone is a square reaching 0.6 of the cube diameter from the centre, e.g.
			// 192 gives ±115; tryLetter is asked only when the point lies inside it, and a false
			// answer sends the choice back.
			int	drop	=	(int) (.6 * cubeDiameter);
			
			// Did it go to the cube?
			if (x > -drop && x < drop && y > -drop && y < drop && activity.tryLetter(choiceDragging.getLetter()))
			{
				for (int i = 0; i < 4; i++)
					choices[i].hide();
			}
			else // Otherwise move it back
			{
				choiceDragging.snap();
				// A short press that did not land on the cube counts as a tap and plays the
				// letter's sound.
				if (shortPress)
					SoundManager.getInstance(activity).play(choiceDragging.getLetter());
			}
		}
		
		// Cleared after every release so the next touch starts with no drag and can reach the
		// cube.
		choiceDragging	=	null;
	}
	
	public void longTouch(View v) {}

	// Set the cube Logo Bitmap
	public void setCubeLogo(Bitmap cubeLogo) 
	{
		mCube.setLogo(cubeLogo);
	}

	// Reset the cube with the initial letter and empty side images
	public void resetCube(Bitmap letterBmp, Bitmap logoBmp) 
	{
		mCube.setImage(Cube.FRONT, letterBmp);
		mCube.setImage(Cube.LEFT, logoBmp);
		mCube.setImage(Cube.RIGHT, logoBmp);
		mCube.setImage(Cube.BACK, logoBmp);
		// Turning the cube back to FRONT shows the letter image set just above.
		mCube.setFacingSide(Cube.FRONT);
		mCube.dirty();
	}

	public int getCubeFacingSide()
	{
		return mCube.getFacingSide();
	}

	public void hideChoices() 
	{
		choicesVisible	=	false;
	}

	public void setCubeListener(BeginningSoundActivity beginningSoundActivity) 
	{
		mCube.setListener(beginningSoundActivity);
	}
	
	public void semiRotateCube()
	{
		mCube.semiRotate();
	}

	public void clear()
	{
		mCube.clear();
	}
}
