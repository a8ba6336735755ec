/*
 * Runs the word-building puzzle over a fixed list of 23 three-letter words. The current position
 * is read from preferences in onResume, the task is drawn each time the window gains focus, and
 * the position is saved in onPause, so a restart resumes at the same word. PuzzleView reports
 * progress through TaskListener: starting hides the navigation buttons, and completion fades in
 * the word's picture, then brings the buttons back and plays its sound. Prev and next wrap around
 * the list in both directions.
 */
package com.soltelix.android.phonics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseActivity implements TaskListener {
    
    private PuzzleView mPuzzleView;

    private ImageView mImage;
    
    /**
     * Own Handler for the completion delay, created in onCreate.
     */
    private Handler mHandler;
    
    private View mPrevButton;
    private View mNextButton;

    /**
     * Built once in onCreate; its order fixes which word each stored index means.
     */
    private List<Task> mTasks;
    
    /**
     * Kept within 0 to size - 1: onResume resets larger stored values and the wrap arithmetic
     * keeps it there.
     */
    private int mTaskIndex;
    
    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.puzzle);
        View root = findViewById(R.id.root);
        root.setBackgroundResource(getDrawableResourceByResolution("main"));

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mHandler = new Handler();
        mPrevButton = findViewById(R.id.prev_button);
        mNextButton = findViewById(R.id.next_button);
        registerNavigationButtonListeners();

        mImage = findViewById(R.id.image);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture is visible only after a task is completed, so tapping it earlier
                // plays nothing.
                if (mImage.getVisibility() == View.VISIBLE) {
                    play(mTasks.get(mTaskIndex).getAudioName());
                }
            }
        });
        
        mPuzzleView = findViewById(R.id.puzzle_view);
        mPuzzleView.setTaskListener(this);

        mTasks = createTaskList();

        // The intro plays 500 ms after creation through the inherited play.
        play("puzzle_intro", 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without initialized sounds the activity closes instead of showing a task.
        if (!SoundManager.getInstance(this).isInitialized()) {
            finish();
        }
        else {
            mTaskIndex = mPreferences.getInt("taskIndex", 0);
            // A stored index beyond the list, such as 30 with 23 tasks, falls back to the first
            // task.
            if (mTaskIndex >= mTasks.size()) {
                mTaskIndex = 0;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus is gained after onResume and again whenever a window that took it closes; each
        // time the current task is rebuilt from scratch, which discards partial progress.
        if (hasFocus) {
            showTask();
            showNavigationButtons();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved with commit on every pause so onResume picks up the same word.
        storeTaskIndex();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key only toggles the prev and next buttons; returning false keeps any menu from
        // opening.
        toggleNavigation();
        
        return false;
    }

    @Override
    public void onTaskCompleted() {
        // Timeline: the picture becomes visible at once, but its fade starts after 1500 ms and
        // lasts 300 ms; the posted runnable also fires at 1500 ms, so the buttons and the word
        // sound arrive as the fade begins.
        mImage.setVisibility(View.VISIBLE);
        mImage.startAnimation(createAnimation());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNavigationButtons();
                play(mTasks.get(mTaskIndex).getAudioName());
            }
        }, 1500);
    }

    @Override
    public void onTaskStarted() {
        hideNavigationButtons();
    }

    /**
     * Hides the previous picture, loads the new image, hands the task's pieces to PuzzleView and
     * registers the word sound so later play calls can use it.
     */
    private void showTask() {
        Task task = mTasks.get(mTaskIndex);

        // The fade uses fillAfter, so it is cleared before the view is hidden for the next task.
        mImage.clearAnimation();
        mImage.setVisibility(View.GONE);
        mImage.setImageResource(task.getImageResource());

        mPuzzleView.reset(task.getPieces());
        mPuzzleView.clearAnimation();
        mPuzzleView.requestFocus();
        
        SoundManager.getInstance(this).addSound(task.getAudioName());
    }
    
    private void hideNavigationButtons() {
        mPrevButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
    }

    private void showNavigationButtons() {
        mPrevButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Decides by the prev button alone; both buttons are always shown and hidden together.
     */
    private void toggleNavigation() {
        if (mPrevButton.getVisibility() == View.VISIBLE) {
            hideNavigationButtons();
        }
        else {
            showNavigationButtons();
        }
    }
    
    /**
     * Fade from transparent to opaque; fillAfter keeps the view opaque after the 300 ms run.
     */
    private AlphaAnimation createAnimation() {
        AlphaAnimation result = new AlphaAnimation(0f, 1f);
        result.setStartOffset(1500);
        result.setFillAfter(true);
        result.setDuration(300);
        
        return result;
    }
    
    private void registerNavigationButtonListeners() {
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousTask();
            }
        });
        
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextTask();
            }
        });
    }
    
    private void showNextTask() {
        increaseIndex();
        showTask();
    }
    
    private void showPreviousTask() {
        decreaseIndex();
        showTask();
    }
    
    private void increaseIndex() {
        // With 23 tasks, index 22 wraps to 0.
        mTaskIndex = (mTaskIndex + 1) % mTasks.size();
    }
    
    private void decreaseIndex() {
        // Adding size before the modulo avoids a negative result: 0 gives (0 - 1 + 23) % 23 = 22.
        mTaskIndex = (mTaskIndex - 1 + mTasks.size()) % mTasks.size();
    }

    private void storeTaskIndex() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("taskIndex", mTaskIndex);
        editor.commit();
    }

    /**
     * Each word is also the audio name played on completion and on picture taps.
     */
    private List<Task> createTaskList() {
        List<Task> result = new ArrayList<Task>();
        
        result.add(new Task("ant", R.drawable.ant));
        result.add(new Task("bat", R.drawable.bat));
        result.add(new Task("bed", R.drawable.bed));
        result.add(new Task("box", R.drawable.box));
        result.add(new Task("cat", R.drawable.cat));
        result.add(new Task("cup", R.drawable.cup));
        result.add(new Task("dog", R.drawable.dog));
        result.add(new Task("fan", R.drawable.fan));
        result.add(new Task("fox", R.drawable.fox));
        result.add(new Task("hen", R.drawable.hen));
        result.add(new Task("jam", R.drawable.jam));
        result.add(new Task("log", R.drawable.log));
        result.add(new Task("map", R.drawable.map));
        result.add(new Task("mop", R.drawable.mop));
        result.add(new Task("mug", R.drawable.mug));
        result.add(new Task("pen", R.drawable.pen));
        result.add(new Task("pig", R.drawable.pig));
        result.add(new Task("pin", R.drawable.pin));
        result.add(new Task("pot", R.drawable.pot));
        result.add(new Task("rat", R.drawable.rat));
        result.add(new Task("sun", R.drawable.sun));
        result.add(new Task("ten", R.drawable.ten));
        result.add(new Task("van", R.drawable.van));
        
        return result;
    }
}
