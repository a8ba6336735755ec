/*
 * A letter-matching drag puzzle: reset turns piece data into movable pieces placed on shuffled
 * start points, and onTouch drags the topmost piece under the finger by the distance moved since
 * the previous event. When a move leaves a piece fixed, it passes from the movable list to the
 * fixed list, a click plays and the letter's sound follows after a delay, and an empty movable
 * list reports completion to the listener. onDraw paints fixed pieces first so movable ones stay
 * above them. onTouch calls the listener without a null check, so setTaskListener is needed before
 * the first touch.
 */
package com.soltelix.android.phonics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PuzzleView extends View implements View.OnTouchListener {

    private PuzzlePiece mDraggedPiece;
    private List<PuzzlePiece> mPieces = new ArrayList<PuzzlePiece>();
    private List<PuzzlePiece> mFixedPieces = new ArrayList<PuzzlePiece>();
    private TaskListener mTaskListener;
    /**
     * Set on the first down or move after reset, so onTaskStarted fires once per puzzle.
     */
    private boolean mDirty;
    /**
     * Pointer position from the previous event, used as the origin for the next drag delta.
     */
    private int mEventX;
    private int mEventY;
    /**
     * Pixel sizes converted from dp with the display density; at density 2 this gives offset 20,
     * steps 200 and 400, and tolerance 60.
     */
    private final int mOffset;
    private final int mYStep;
    private final int mXStep;
    private final int mMatchEpsilon;
    private static final int OFFSET_DP = 10;
    private static final int Y_STEP_DP = 100;
    private static final int X_STEP_DP = 200;
    private static final int MATCH_EPSILON_DP = 30;
    /**
     * Two by two gives four start points, and preparePieces takes one per piece, so more than four
     * pieces would run the iterator dry and throw NoSuchElementException.
     */
    private static final int INITIAL_POSITION_ROWS = 2;
    private static final int INITIAL_POSITION_COLS = 2;
    private SoundManager mSoundManager;
    private Handler mHandler;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);

        float k = getScale();
        mOffset = (int) (OFFSET_DP * k);
        mYStep = (int) (Y_STEP_DP * k);
        mXStep = (int) (X_STEP_DP * k);
        mMatchEpsilon = (int) (MATCH_EPSILON_DP * k);
        mSoundManager = SoundManager.getInstance(context);
        mHandler = new Handler();
    }

    public void setTaskListener(TaskListener taskListener) {
        mTaskListener = taskListener;
    }

    public void reset(List<PuzzlePieceData> pieces) {
        // Rebuilding reads the view's current width and height for the movement area, which are
        // zero before layout.
        mDirty = false;
        mDraggedPiece = null;
        mPieces.clear();
        mFixedPieces.clear();
        preparePieces(pieces);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (final PuzzlePiece p : mFixedPieces) {
            p.draw(canvas);
        }
        for (final PuzzlePiece p : mPieces) {
            p.draw(canvas);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!mDirty) {
                    mDirty = true;
                    mTaskListener.onTaskStarted();
                }
                if (mDraggedPiece != null) {
                    // Delta from the last event; a pointer at 130 after 100 moves the piece 30
                    // pixels.
                    int x = (int) event.getX() - mEventX;
                    final int y = (int) event.getY() - mEventY;
                    mDraggedPiece.move(x, y);
                    // The piece has snapped into its destination
                    if (mDraggedPiece.isFixed()) {
                        // Once fixed, a piece leaves the list that getPiece searches, so it can no
                        // longer be dragged.
                        mPieces.remove(mDraggedPiece);
                        mFixedPieces.add(mDraggedPiece);
                        // The letter is captured before the reference is cleared, because the
                        // delayed runnable runs after mDraggedPiece is null.
                        final String letter = mDraggedPiece.getLetter().toLowerCase(Locale.US);
                        mDraggedPiece = null;
                        mSoundManager.play("click1");
                        mHandler.postDelayed(
                            new Runnable() {
                                @Override public void run() {
                                    mSoundManager.play(letter);
                                }
                            },
                            600
                        );
                        if (mPieces.isEmpty()) {
                            mTaskListener.onTaskCompleted();
                        }
                    }
                    // Updating the origin after every move keeps each delta relative to the
                    // previous event rather than to the first touch.
                    mEventX = (int) event.getX();
                    mEventY = (int) event.getY();
                } else {
                    mDraggedPiece = getPiece(event);
                    if (mDraggedPiece != null) {
                        // Removing and re-adding puts the piece at the list's end, so onDraw
                        // paints it last and getPiece finds it first.
                        mPieces.remove(mDraggedPiece);
                        mPieces.add(mDraggedPiece);
                        mEventX = (int) event.getX();
                        mEventY = (int) event.getY();
                    } else {
                        // Only on a down event, so sliding a finger across fixed pieces does not
                        // replay their sounds.
                        if (action == MotionEvent.ACTION_DOWN) {
                            PuzzlePiece piece = getFixedPiece(event);
                            if (piece != null) {
                                mSoundManager.play(piece.getLetter().toLowerCase(Locale.US));
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggedPiece = null;
                break;
        }
        invalidate();
        return true;
    }

    private PuzzlePiece getPiece(MotionEvent event) {
        // Scanning from the end returns the topmost drawn piece when pieces overlap, and the
        // tolerance widens each piece's hit area.
        for (int i = mPieces.size() - 1; i >= 0; --i) {
            final PuzzlePiece piece = mPieces.get(i);
            if (piece.contains(event.getX(), event.getY(), mMatchEpsilon)) {
                return piece;
            }
        }
        return null;
    }

    private PuzzlePiece getFixedPiece(MotionEvent event) {
        for (final PuzzlePiece piece : mFixedPieces) {
            // Fixed pieces use zero tolerance, so only a tap inside the piece itself plays its
            // sound.
            if (piece.contains(event.getX(), event.getY(), 0)) {
                return piece;
            }
        }
        return null;
    }

    private void preparePieces(List<PuzzlePieceData> data) {
        final Iterator<Point> iterator = createInitialPoints().iterator();
        final Rect areaRect = new Rect(0, 0, getWidth(), getHeight());
        for (PuzzlePieceData piece : data) {
            final Point destinationPoint = piece.getDestination(getScale());
            mPieces.add(new PuzzlePiece(
                piece.getLetter(),
                piece.createBitmap(getContext()),
                destinationPoint,
                iterator.next(),
                areaRect
            ));
        }
    }

    private List<Point> createInitialPoints() {
        List<Point> result = new ArrayList<Point>();
        for (int x = 0; x < INITIAL_POSITION_ROWS; ++x) {
            for (int y = 0; y < INITIAL_POSITION_COLS; ++y) {
                result.add(new Point(mOffset + mXStep * x, mOffset + mYStep * y));
            }
        }
        // Shuffling gives each reset a different assignment of pieces to start points.
        Collections.shuffle(result);
        return result;
    }

    private float getScale() {
        // Density is 1.0 on a baseline screen and grows with pixel density.
        return getContext().getResources().getDisplayMetrics().density;
    }

}
