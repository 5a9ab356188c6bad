/*
 * A button that starts a MediaRecorder on touch down and stops it on up or cancel. It keeps the
 * file and reports its path only when the press ends normally and stop succeeds. The save path and
 * record type must be set before a press; with no save path, or while a recording runs, a press
 * does nothing. The text switches to the release prompt while recording and back afterwards.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.zenbefen.android.factory.R;

import java.io.File;

/**
 * Press and hold to record from the microphone into the save path; on release the recording is
 * closed and handed to the OnFinishedRecordListener. The record type is the audio encoder
 * (MediaRecorder.AudioEncoder: 1 AMR-NB, the default, for .amr files; 3 AAC for .aac files).
 */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath);
    }

    private String mSavePath;
    /**
     * Only AAC changes the output container; any other value is written as AMR-NB, as
     * startRecording shows.
     */
    private int mRecordType = MediaRecorder.AudioEncoder.AMR_NB;
    private OnFinishedRecordListener mFinishedListener;
    private MediaRecorder mRecorder;
    private long mStartTime;
    /**
     * Stays at the last saved recording's length; a discarded recording leaves it unchanged.
     */
    private int mRecordTime;
    /**
     * The text shown before recording began, put back when it ends.
     */
    private CharSequence mIdleText;

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only a button given no text by XML or the constructor gets the default press-to-record
     * label.
     */
    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.pressed_record);
        }
    }

    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void setRecordType(int type) {
        mRecordType = type;
    }

    /** Length of the last finished recording, in milliseconds. */
    public int getRecordTime() {
        return mRecordTime;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mFinishedListener = listener;
    }

    /**
     * Every event is consumed, so the button keeps receiving the gesture's later UP or CANCEL.
     * Moving off the button does not stop the recording; only lifting or a cancel does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                // A normal lift keeps the file; a cancel, such as a parent taking over the
                // gesture, throws it away.
                finishRecording(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(false);
                break;
        }
        return true;
    }

    private void startRecording() {
        // A second DOWN while recording, or a press with no save path, is ignored.
        if (mRecorder != null || TextUtils.isEmpty(mSavePath)) {
            return;
        }
        // The setter calls follow MediaRecorder's required order: source, output format, encoder,
        // file, then prepare and start.
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // AAC goes into an ADTS stream; every other type goes into an AMR-NB container.
            recorder.setOutputFormat(mRecordType == MediaRecorder.AudioEncoder.AAC
                    ? MediaRecorder.OutputFormat.AAC_ADTS : MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(mRecordType);
            recorder.setOutputFile(mSavePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failure during setup releases the recorder and leaves mRecorder null, so the
            // text stays idle and the later UP finds nothing to finish.
            recorder.release();
            return;
        }
        // State is set only after start succeeds, and finishRecording checks for exactly this
        // state.
        mRecorder = recorder;
        mStartTime = System.currentTimeMillis();
        mIdleText = getText();
        setText(R.string.record_release);
        setPressed(true);
    }

    private void finishRecording(boolean keep) {
        if (mRecorder == null) {
            return;
        }
        // saved starts from the caller's choice and can only be turned off by a failing stop.
        boolean saved = keep;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded (a press too short to hold any audio).
            saved = false;
        }
        // release runs whether or not stop failed. Clearing mRecorder lets the next press start
        // again.
        mRecorder.release();
        mRecorder = null;
        setText(mIdleText);
        setPressed(false);
        if (saved) {
            // Measured from the successful start to this call, so a press held 2.5 seconds gives
            // 2500.
            mRecordTime = (int) (System.currentTimeMillis() - mStartTime);
            if (mFinishedListener != null) {
                mFinishedListener.onFinishedRecord(mSavePath);
            }
        } else {
            // A cancelled or empty recording removes the file at the save path.
            new File(mSavePath).delete();
        }
    }
}
