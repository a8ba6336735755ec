/*
 * Shows one letter cube at a time in a GL view. Each of the four faces is a bitmap composed from a
 * face image drawn over a shared background, and turning or tapping the cube plays that letter's
 * sound for the face. Prev and next buttons move through LETTERS with wraparound, rotating three
 * face caches (previous, current, next) so that the neighbour just shown is reused and only the
 * missing neighbour is decoded on a background thread. The index is stored on pause and restored
 * on resume. The static instance lets outOfMemory drop the caches and end the activity.
 */
package com.soltelix.android.phonics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.cybezo.android.opengl.kidsphonics.Cube;
import com.cybezo.android.opengl.kidsphonics.CubeListener;
import com.cybezo.android.opengl.kidsphonics.CubeRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CubeActivity extends BaseActivity implements CubeListener {

    private static final String CUBE_INDEX_KEY = "cube_index";

    /**
     * Each cache maps a Cube face constant to its composed bitmap. Previous and next may still be
     * filling on a worker thread.
     */
    private Map<Integer, Bitmap> mPreviousCubeBitmaps;

    private Map<Integer, Bitmap> mCurrentCubeBitmaps;

    /**
     * Set to null right after a rotation, until preloadBitmaps replaces it with a new map.
     */
    private Map<Integer, Bitmap> mNextCubeBitmaps;

    private GLSurfaceView mCubeView = null;

    private SharedPreferences mPreferences;

    private List<LetterCube> mLetterCubes;

    /**
     * Maps cube face to sound suffix: the front uses "_1", the right "_2", the back "_3" and the left
     * "_4".
     */
    private static final Map<Integer, Integer> SUFFIX_MAP = new HashMap<Integer, Integer>();

    private Cube mCube;

    private View mPrevButton;

    private View mNextButton;

    /**
     * Indexes both LETTERS and mLetterCubes, which createLetterCubes builds in the same order.
     */
    private int mIndex = 0;

    private enum Direction {
        FORWARD,
        BACKWARD
    }

    /**
     * Static so outOfMemory() can reach the live activity; cleared when it is destroyed.
     */
    private static CubeActivity sInstance;

    static {
        SUFFIX_MAP.put(Cube.FRONT, 1);
        SUFFIX_MAP.put(Cube.RIGHT, 2);
        SUFFIX_MAP.put(Cube.BACK, 3);
        SUFFIX_MAP.put(Cube.LEFT, 4);
    }

    /**
     * The current cache starts empty, so the first showLetter decodes all four faces on the
     * calling thread.
     */
    public CubeActivity() {
        super();
        mCurrentCubeBitmaps = new HashMap<Integer, Bitmap>();
    }

    /**
     * The renderer both draws the cube and receives its touches; the letter cubes are built last,
     * before onResume reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.cube);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mCubeView = findViewById(R.id.main);
        mCubeView.requestFocus();
        mCubeView.setFocusableInTouchMode(true);
        mCube = new Cube(getResources().getDimensionPixelSize(R.dimen.cube_size));
        mCube.setListener(this);
        final CubeRenderer renderer = new CubeRenderer(mCube);
        mCubeView.setRenderer(renderer);
        mCubeView.setOnTouchListener(renderer);
        mPrevButton = findViewById(R.id.prev_button);
        mNextButton = findViewById(R.id.next_button);
        mPrevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPreviousLetter();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextLetter();
            }
        });
        mLetterCubes = createLetterCubes();
    }

    /**
     * showNavigationButtons switches to the UI thread itself, so the thread this callback arrives
     * on does not matter.
     */
    @Override
    public void cubeFaceChanged(int newSide) {
        playSoundFor(newSide);
        showNavigationButtons();
    }

    @Override
    public void cubeClicked(int side) {
        playSoundFor(side);
    }

    /**
     * Clears the static reference only if it still points here, so a newer instance's registration
     * survives.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Clears the cube and persists the index, so onResume reopens the same letter.
     */
    @Override
    public void onPause() {
        super.onPause();
        mCubeView.onPause();
        mCube.clear();
        storeTaskIndex();
    }

    /**
     * Finishes at once if sounds are not ready. A stored index outside the cube list falls back to
     * 0, and a null direction makes showLetter semi-rotate instead of switching.
     */
    @Override
    public void onResume() {
        super.onResume();
        final SoundManager soundManager = SoundManager.getInstance(this);
        if (!soundManager.isInitialized()) {
            finish();
            return;
        }
        mIndex = mPreferences.getInt(CUBE_INDEX_KEY, 0);
        if (mIndex >= mLetterCubes.size()) {
            mIndex = 0;
        }
        mCube.setLogo(createCubeBitmap(R.drawable.soltelix));
        showLetter(null);
        mCubeView.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On the first letter, the instruction sound plays and the buttons stay hidden until a
        // face change shows them.
        if (hasFocus && mIndex == 0) {
            play("turnabcblock", 1000);
            hideNavigationButtons();
        }
    }

    private void hideNavigationButtons() {
        mPrevButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
    }

    private void showNavigationButtons() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPrevButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);   
            }
        });
        
    }

    /**
     * Ignored while the cube is still switching. The caches shift one step back: current becomes
     * next and previous becomes current. Previous is then nulled, so only it is reloaded. At index
     * 0 this wraps to the last letter.
     */
    private void showPreviousLetter() {
        if (!mCube.isSwitching()) {
            mIndex = normalize(mIndex - 1);
            mNextCubeBitmaps = mCurrentCubeBitmaps;
            mCurrentCubeBitmaps = mPreviousCubeBitmaps;
            mPreviousCubeBitmaps = null;
            showLetter(Direction.BACKWARD);
        }
    }

    /**
     * This mirrors showPreviousLetter: previous takes current, current takes next, and next is
     * nulled for reloading.
     */
    private void showNextLetter() {
        if (!mCube.isSwitching()) {
            mIndex = normalize(mIndex + 1);
            mPreviousCubeBitmaps = mCurrentCubeBitmaps;
            mCurrentCubeBitmaps = mNextCubeBitmaps;
            mNextCubeBitmaps = null;
            showLetter(Direction.FORWARD);
        }
    }

    /**
     * Only sides set to null are rebuilt, so a rotation triggers a single new background load. The
     * new maps are filled on a worker thread while the UI thread reads them, so they are concurrent.
     */
    private void preloadBitmaps() {
        if (mNextCubeBitmaps == null) {
            mNextCubeBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
            preloadBitmaps(mNextCubeBitmaps, mIndex, 1);
        }
        if (mPreviousCubeBitmaps == null) {
            mPreviousCubeBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
            preloadBitmaps(mPreviousCubeBitmaps, mIndex, -1);
        }
    }

    /**
     * Decodes the cube at currentIndex + delta, wrapped; at index 5 with delta -1 it loads cube 4.
     * The front is always decoded. Before each further face, the worker checks that mIndex still
     * equals the index captured at start, and stops if the user has moved on, leaving the map
     * partly filled.
     */
    private void preloadBitmaps(final Map<Integer, Bitmap> cubeBitmaps, final int currentIndex, final int delta) {
        final int index = normalize(currentIndex + delta);
        Log.d("CubeActivity", "%%% Started preloading of [" + index + "] ...");
        final LetterCube next = mLetterCubes.get(index);
        new Thread(new Runnable() {

            @Override
            public void run() {
                cubeBitmaps.put(Cube.FRONT, createCubeBitmap(next.getFront().getImageResource()));
                if (mIndex == currentIndex) {
                    cubeBitmaps.put(Cube.RIGHT, createCubeBitmap(next.getRight().getImageResource()));
                    if (mIndex == currentIndex) {
                        cubeBitmaps.put(Cube.BACK, createCubeBitmap(next.getBack().getImageResource()));
                        if (mIndex == currentIndex) {
                            cubeBitmaps.put(Cube.LEFT, createCubeBitmap(next.getLeft().getImageResource()));
                            Log.d("CubeActivity", "%%% Finished preloading of [" + index + "] ...");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sounds and faces are set before the animation starts. Preloading runs last, so it targets
     * the neighbours of the new index.
     */
    private void showLetter(final Direction direction) {
        loadSounds();
        displayImages(mLetterCubes.get(mIndex));
        if (Direction.FORWARD == direction) {
            mCube.switchForward();
        } else if (Direction.BACKWARD == direction) {
            mCube.switchBackward();
        } else {
            mCube.semiRotate();
        }
        preloadBitmaps();
    }

    /**
     * Registers the four face sounds, "_1" to "_4", which match the suffixes in SUFFIX_MAP.
     */
    private void loadSounds() {
        final SoundManager soundManager = SoundManager.getInstance(this);
        final String letter = getCurrentLetter();
        soundManager.addSound(letter + "_1");
        soundManager.addSound(letter + "_2");
        soundManager.addSound(letter + "_3");
        soundManager.addSound(letter + "_4");
    }

    private String getCurrentLetter() {
        return LETTERS[mIndex];
    }

    private void displayImages(final LetterCube cube) {
        display(Cube.FRONT, cube.getFront().getImageResource());
        display(Cube.RIGHT, cube.getRight().getImageResource());
        display(Cube.BACK, cube.getBack().getImageResource());
        display(Cube.LEFT, cube.getLeft().getImageResource());
    }

    /**
     * A face missing from the cache, for example one a preload did not reach, is decoded here on
     * the calling thread and cached.
     */
    private void display(final int face, final int resource) {
        if (!mCurrentCubeBitmaps.containsKey(face)) {
            mCurrentCubeBitmaps.put(face, createCubeBitmap(resource));
        }
        mCube.setImage(face, mCurrentCubeBitmaps.get(face));
    }

    /**
     * The result takes the background's size and config. The face image is drawn unscaled at the
     * origin over it, and both images are decoded again on every call.
     */
    private Bitmap createCubeBitmap(final int resource) {
        final Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.cube_bg);
        final Bitmap fg = BitmapFactory.decodeResource(getResources(), resource);
        final Bitmap overlay = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        final Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bg, new Matrix(), null);
        canvas.drawBitmap(fg, new Matrix(), null);
        return overlay;
    }

    /**
     * Handles only one step out of range: with N letters, -1 becomes N-1 and N becomes 0.
     */
    private int normalize(final int index) {
        return (index < 0) ? LETTERS.length - 1 : (index >= LETTERS.length) ? 0 : index;
    }

    private List<LetterCube> createLetterCubes() {
        final List<LetterCube> result = new ArrayList<LetterCube>();
        for (final String letter : LETTERS) {
            result.add(new LetterCube(this, letter));
        }
        return result;
    }

    private void storeTaskIndex() {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(CUBE_INDEX_KEY, mIndex);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    private void playSoundFor(final int side) {
        // A letter L on the right face plays "L_2".
        play(getCurrentLetter() + "_" + SUFFIX_MAP.get(side));
    }

    /**
     * A static entry point that does nothing when no activity is registered.
     */
    public static void outOfMemory() {
        if (sInstance != null) {
            sInstance.freeMemoryAndFinish();
        }
    }

    public void freeMemoryAndFinish() {
        // When the activity is inactive it just finishes. Otherwise the caches are emptied, so
        // display() decodes faces as needed, and a dialog is shown on the UI thread; closing it
        // finishes the activity.
        if (!mActive) {
            finish();
            gc();
        } else {
            // New empty maps drop the references to the old bitmaps; a worker still filling an old
            // map writes into one that is no longer referenced.
            mPreviousCubeBitmaps = new HashMap<Integer, Bitmap>();
            mNextCubeBitmaps = new HashMap<Integer, Bitmap>();
            mCurrentCubeBitmaps = new HashMap<Integer, Bitmap>();
            gc();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CubeActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.oom_error_title);
                    builder.setMessage(R.string.oom_error_text);
                    builder.setPositiveButton(R.string.oom_error_button, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

}
