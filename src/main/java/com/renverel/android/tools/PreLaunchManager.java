package com.renverel.android.tools;

import com.ea.games.simsfreeplay.GameActivity;

import java.util.ArrayList;

/**
 * Runs a sequence of tasks before the game is launched.
 */
public final class PreLaunchManager
{
    /** A list of tasks to be executed in sequence. */
    public ArrayList<ILaunchTask> mTasks;
    /** The task that is currently executed. */
    private ILaunchTask mCurrentTask;

    /** Reference to the Android Activity. */
    private GameActivity mActivity;

    /** Pause level; the next task is only started while it is 0. */
    private int iPauseLevel = 1;
    /** Indicates a new task is waiting to be activated, because the manager is waiting for
     * the game to be resumed.
     */
    private boolean mbPendingNextTask = false;

    /** Indicates whether the initial task has been started or not yet. */
    private boolean mbStarted = false;

    /** Reference to a tools object. */
    private AndroidTools mTools;

    /**
     * Tasks run one at a time, in the order they were added.
     */
    public PreLaunchManager(GameActivity activity, AndroidTools tools) {
        mTasks = new ArrayList<ILaunchTask>();
        mCurrentTask = null;
        mActivity = activity;
        mTools = tools;
    }

    public void onCreate() {
    }

    /**
     * Starts the next scheduled task, or finishes the launch sequence if none is left.
     */
    private void _startNextTask() {
        // The task is removed before it starts, so hasPendingTasks counts only the tasks still
        // waiting. An empty list finishes the sequence at once.
        if (mTasks.size() > 0) {
            mCurrentTask = mTasks.get(0);
            mTasks.remove(0);
            mCurrentTask.start();
        } else {
            mActivity.launchSequenceFinished();
        }
    }

    public void addTask(ILaunchTask task) {
        // initialize runs at add time, before the task starts.
        task.initialize(this, mActivity, mTools);
        mTasks.add(task);
    }

    /**
     * @return the Android Tools.
     */
    public AndroidTools getTools() {
        return mTools;
    }

    /**
     * Indicates if there are any more tasks scheduled to be executed.
     *
     * @return true if there are more tasks left to be performed.
     */
    public boolean hasPendingTasks() {
        return !mTasks.isEmpty();
    }

    /**
     * Call this method when the back button was pressed.
     */
    public boolean onBackPressed() {

        if (mCurrentTask != null) {
            return mCurrentTask.onBackPressed();
        }

        // With no running task, the back press is reported as handled.
        return true;
    }


    /** Calls onDestroy on the current task. */
    public void onDestroy() {
        if (mCurrentTask != null) {
            mCurrentTask.onDestroy();
        }
    }

    /**
     * Calls onPause on the current task.
     */
    public void onPause() {
        if (mCurrentTask != null) {
            mCurrentTask.onPause();
        }

        // The level starts at 1, so the manager counts as paused until the first onResume.
        iPauseLevel++;
    }

    /**
     * Call onResume on the current task.
     */
    public void onResume() {
        // The level is read before the decrement. Only the resume that brings it to 0 continues a
        // pending task.
        boolean shouldRunNext = iPauseLevel == 1;
        iPauseLevel--;

        if (mCurrentTask != null) {
            mCurrentTask.onResume();
        } else if (mbPendingNextTask && shouldRunNext) {
            mbPendingNextTask = false;
            // This re-posts through the handler instead of starting the task directly.
            onTaskExecutionCompleted();
        }
    }

    /**
     * Call this method from your ILaunchTask when your task was completed, so that the next
     * task is started.
     */
    public void onTaskExecutionCompleted() {
        // The switch runs later on the activity's handler, not inside the calling task. The pause
        // check is made when the runnable runs, not when it is posted.
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mCurrentTask = null;

                if (iPauseLevel != 0) {
                    // The current task is cleared even while paused. The flag lets the next
                    // onResume start the following task.
                    mbPendingNextTask = true;
                    return;
                }

                _startNextTask();
                return;
            }
        });
    }

    public void onTaskExecutionFailed() {
        // Any failure finishes the activity, so the remaining tasks never start.
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }


    /**
     * Starts the first task, only once.
     */
    public void start() {
        // Repeated calls are ignored.
        if (mbStarted == true) {
            return;
        }

        mbStarted = true;
        _startNextTask();
    }


    /**
     * This class needs to be extended in order to add a task into this pre launch managers
     * task list.
     */
    public static abstract class ILaunchTask {
        /**
         * Called before the task gets to start. Pass reference to whatever information the task might
         * need.
         *
         * @param manager the manager that manages the task.
         * @param activity the Android Activity running the application.
         * @param tools access to Android tools.
         */
        public abstract void initialize(PreLaunchManager manager, GameActivity activity, AndroidTools tools);


        /** Starts the task. */
        public abstract void start();

        /** Called when returning control back to the application */
        public abstract void onResume();


        /**
         * Call when your activity is paused in order allow the Task to pause other things if
         * necessary.
         */
        public abstract void onPause();


        /** Called just before the ILaunchTask will be destroyed. */
        public abstract void onDestroy();


        /**
         * Called when the back button was pressed. Returns true by default.
         **/
        public boolean onBackPressed() {
            return true;
        }
    }
}
