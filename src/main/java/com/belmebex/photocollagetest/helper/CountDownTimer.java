/*
 * Drives the countdown with one Handler on the main looper. start and resume set an absolute end
 * time and post a message; each handled message then either finishes, ticks and posts the next
 * one, or stops because a flag is set. pause stores the time left and removes pending messages,
 * and resume turns that back into an end time. The public methods and the handler all hold the
 * object's lock, so flag changes and message handling never interleave.
 */
package com.belmebex.photocollagetest.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer (onTick every interval on the main thread, onFinish
 * when the time runs out) that can also be paused and resumed: resume goes on from the time that
 * was left at pause.
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mMillisLeftAtPause;
    private boolean mCancelled = false;
    private boolean mPaused = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        mCancelled = false;
        mPaused = false;
        // A zero or negative length calls onFinish at once, on the caller's thread, and posts
        // nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public final synchronized void pause() {
        if (!mPaused && !mCancelled) {
            // Clamped at 0, so pausing after the end time makes resume finish on its first
            // message.
            mMillisLeftAtPause = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            mPaused = true;
            mHandler.removeMessages(MSG);
        }
    }

    public final synchronized void resume() {
        if (mPaused && !mCancelled) {
            mPaused = false;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeftAtPause;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
    }

    /**
     * Bound to the main looper, so onTick and onFinish run on the main thread whichever thread
     * calls start or resume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (mCancelled || mPaused) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // onTick may have cancelled or paused the timer.
                if (mCancelled || mPaused) {
                    return;
                }
                // The wait is the interval minus the time onTick took, but never past the end.
                // Example: interval 1000, 2500 left, a 30 ms onTick gives 970; with 400 left it
                // gives about 370. An onTick of 1200 gives -200, and the loop adds 1000 to make
                // 800, skipping the missed tick.
                long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };
}
