/*
 * Test screen that drives the app's call-state service by hand and measures ambient noise from the
 * microphone. Buttons send idle, ringing or off-hook intents, some carrying the typed number, and
 * start or stop a RecordAudio task. That task reads microphone blocks on a background thread while
 * mIsRun is true and publishes each block's level. onProgressUpdate runs on the UI thread, folds
 * each level into running max, min and average fields, and colours the text. noiseCheckStop and
 * onDestroy clear the flag and cancel the task, so the loop ends and the recorder is released.
 */
package com.velbevel.smartcallvolume;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevel.smartcallvolume.config.Config;

/**
 * 설명 : phone state receiver test Activity
 */
public class TestActivity extends SmartCallVolumeActivity implements OnClickListener{
    private TextView mCurrentText, mMaxText, mMinText, mAvgText;
    private TextView mCallState;

    private RecordAudio mRecordTask;
    /**
     * Read by the background recording loop on each pass; clearing it ends the loop after the
     * current block is read.
     */
    private boolean mIsRun = false;

    /**
     * Running statistics of one measuring session, on the shifted dB scale; reset by initValue
     * when a new task starts and updated only in onProgressUpdate.
     */
    private double mSumValue, mMaxValue, mMinValue;
    private int mCount;

    private EditText mPhoneNumber;

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mCurrentText = (TextView) findViewById(R.id.test_current_text);
        mMaxText = (TextView) findViewById(R.id.test_max_text);
        mMinText = (TextView) findViewById(R.id.test_min_text);
        mAvgText = (TextView) findViewById(R.id.test_avg_text);
        mCallState = (TextView) findViewById(R.id.test_state_text);
        mPhoneNumber = (EditText) findViewById(R.id.test_phoneNumber);

        mPhoneNumber.setText("01012345678");

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);

        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);

        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);

        findViewById(R.id.button7).setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button1){
            // setPackage restricts each action intent to this app's own package, so only its
            // service receives it.
            Intent intent = new Intent(Config.ACTION_STATE_IDLE).setPackage(getPackageName());
            startService(intent);
            setCallState(getString(R.string.test_idel_label));
        }else if(v.getId() == R.id.button2){
            String number = mPhoneNumber.getText().toString();
            Intent intent = new Intent(Config.ACTION_STATE_RINGING).setPackage(getPackageName());
            intent.putExtra(Config.PHONE_NUMBER, number);
            startService(intent);
            setCallState(getString(R.string.test_ring_label) + " : " + number);
        }else if(v.getId() == R.id.button5){
            setCallState(getString(R.string.test_offhook_label));
            Intent intent = new Intent(Config.ACTION_STATE_OFFHOOK).setPackage(getPackageName());
            startService(intent);
        }else if(v.getId() == R.id.button6){
            // Sends the same ringing action and number as button2, but labels the state
            // differently and stops any noise measurement.
            String number = mPhoneNumber.getText().toString();
            Intent intent = new Intent(Config.ACTION_STATE_RINGING).setPackage(getPackageName());
            intent.putExtra(Config.PHONE_NUMBER, number);
            startService(intent);
            setCallState(getString(R.string.test_callsend_label) + " : " + number);
            noiseCheckStop();
        }else if(v.getId() == R.id.button3){
            noiseCheckStart();

        }else if(v.getId() == R.id.button4){
            noiseCheckStop();
        }else if(v.getId() == R.id.button7){
            Intent intent = new Intent(this, DBTestActivity.class);
            startActivity(intent);

        }
    }

    /**
     * 설명 : 현재 전화 상태 표시
     * @param state
     */
    private void setCallState(String state){
        mCallState.setText("현재 통화 상태 : " + state);
    }

    /**
     * 설명 : 현재 소음 체크 중지
     */
    private void noiseCheckStop(){
        // Clearing the flag is what ends the recording loop, which tests only mIsRun; cancel(true)
        // also interrupts the worker thread.
        mIsRun = false;
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
    }


    /**
     * 설명 : 현재 소음 체크 Start
     */
    private void noiseCheckStart(){
        mIsRun = true;
        // A new task with fresh statistics starts only when none exists or the last one is no
        // longer RUNNING. While one runs, only the flag is set and the totals carry on.
        if(mRecordTask == null || mRecordTask.getStatus() != AsyncTask.Status.RUNNING){
            initValue();
            mRecordTask = new RecordAudio();
            mRecordTask.execute();
        }
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Stops recording as noiseCheckStop does, so the background loop ends and releases the
        // microphone once the activity is gone.
        mIsRun = false;
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * 설명 : value 초기화
     */
    private void initValue(){
        mCount = 0;
        mMaxValue = 0;
        // Min starts at 99 rather than 0 so the first reading below 99 replaces it; a session
        // whose readings are all 99 or more shows 99.
        mMinValue = 99;
        mSumValue = 0;
    }

    /**
     * Sound Check를 위한 Task
     */
    private class RecordAudio extends AsyncTask<Void, Double, Void> {
        private static final float FUDGE = 0.6f; //보정 값

        private final int frequency = 8000; // 주파수
        private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 모노 채널

        private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 인코딩


        /**
         * At 8000 Hz, 25600 samples is 3.2 seconds of audio, so each published reading covers
         * about that span.
         */
        private final int blockSize = 25600; // 한 번에 읽을 샘플 수
        private static final float MAX_16_BIT = 32768.0F;

        private RecordAudio() {
        }

        /**
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            // Starts as null so the finally block can tell whether a recorder was created before
            // releasing it.
            AudioRecord audioRecord = null;
            try {
                // 버퍼크기 확보
                int bufferSize = AudioRecord.getMinBufferSize(frequency,
                        channelConfiguration, audioEncoding);
                // Records from the default audio source at 8000 Hz, mono, 16-bit PCM, with the
                // smallest buffer the device reports for that format.
                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.DEFAULT, frequency,
                        channelConfiguration, audioEncoding, bufferSize);

                // 데이터처리용 변수
                short[] buffer = new short[blockSize];
                audioRecord.startRecording();

                // 녹음
                while (mIsRun) {
                    audioRecord.read(buffer, 0, blockSize);
                    // 데시벨
                    double power = calculatePowerDb(buffer, 0, buffer.length);
                    // A silent block has no dB (-Infinity) and is not shown.
                    if (!Double.isInfinite(power)) {
                        publishProgress(power);
                    }
                }

                // Reached only when the flag is cleared; an exception skips stop, but the finally
                // block still releases the recorder.
                audioRecord.stop();

            } catch (Throwable t) {
                // Any Throwable from the constructor, startRecording or read ends the task with a
                // log entry rather than propagating.
                t.printStackTrace();
                Log.e("AudioRecord", "Recording Failed");
            } finally {
                // Gives the microphone back however the task ends.
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
            return null;
        }

        /**
         * (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Double... values) {

            // Levels arrive as dB relative to full scale, at most about 0.6; adding 100 shifts
            // them positive, so -19.4 becomes 80.6. The same shift is applied wherever a level is
            // shown or compared.
            mSumValue += (values[0] + 100);
            mCount++;
            if (mMaxValue < (values[0] + 100)) {
                mMaxValue = (values[0] + 100);
            }
            if(mMinValue > (values[0] + 100)){
                mMinValue = values[0] + 100;
            }

            mCurrentText.setText(getString(R.string.test_current_label)
                    + String.format("%.2f", (values[0] + 100)) + "dB");
            mMaxText.setText(getString(R.string.test_max_label)
                    + String.format("%.2f", mMaxValue) + "dB");
            mMinText.setText(getString(R.string.test_min_label)
                    + String.format("%.2f", mMinValue) + "dB");
            // The average divides by mCount, which is at least 1 here because it was just
            // incremented.
            mAvgText.setText(getString(R.string.test_avg_label)
                    + String.format("%.2f", (mSumValue/mCount)) + "dB");

            // intValue truncates toward zero before the shift, so -19.4 gives -19 and then 81,
            // which picks red.
            mCurrentText.setTextColor(getColor(values[0].intValue() + 100));
            mAvgText.setTextColor(getColor((int) (mSumValue/mCount)));
            super.onProgressUpdate(values);
        }

        /**
         * 설명 : decibel 에 따른 color
         * @param value
         * @return
         */
        private int getColor(int value){
            int color;
            // Thresholds on the shifted scale: below 59 is green, 59 to 79 is yellow, and 80 or
            // more is red.
            if(value < 59){//녹색
                color = getResources().getColor(R.color.green);
            }else if(value < 80){//노란색
                color = getResources().getColor(R.color.yellow);
            }else{//red
                color = getResources().getColor(R.color.red);
            }

            return color;
        }


        /**
         * Returns the block's AC power in dB relative to a full-scale 16-bit signal. The mean
         * square minus the squared mean (the variance, which removes any constant offset) is
         * divided by 32768 squared, converted with 10 times log10, and offset by FUDGE. A block of
         * identical samples has zero variance and gives -Infinity, which the caller skips.
         */
        public double calculatePowerDb(short[] sdata, int off, int samples) {
            double sum = 0;

            double agg = 0;
            for (int i = 0; i < samples; i++) {

                final long v = sdata[off + i];
                sum += v;
                agg += v * v;
            }
            // 분산 (직류 성분 제거)
            double power = (agg - sum * sum / samples) / samples;
            // Example: samples alternating between +3277 and -3277 have mean 0 and variance of
            // about 3277 squared. That is about 0.01 of full scale, so 10 times log10 gives about
            // -20 and the result is about -19.4.
            return Math.log10(power / (MAX_16_BIT * MAX_16_BIT)) * 10 + FUDGE;
        }
    }
}
