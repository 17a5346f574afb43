package com.velbevel.smartcallvolume.task;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.velbevel.smartcallvolume.manager.LogManager;

public class NoiseCheckAsyncTask extends AsyncTask<Void, Double, Void> {

    private static String TAG = NoiseCheckAsyncTask.class.getSimpleName();

    // sample rate in Hz
    private final int frequency = 8000;

    // channel configuration
    private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    // 16-bit samples
    private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    // number of samples read per measurement
    private final int blockSize = 25600;

    // full scale of a 16-bit sample, used to normalise the power
    private static final float MAX_16_BIT = 32768;
    private static final float FUDGE = 0.6f;

    private int mCount;
    private double mSumValue;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        LogManager.Log(TAG, "onPreExecute()");

        initValue();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        LogManager.Log(TAG, "doInBackground()");

        AudioRecord audioRecord = null;
        try
        {
            // Create an instance of AudioRecord, used to gather input from the microphone.
            int bufferSize = AudioRecord.getMinBufferSize(frequency,
                    channelConfiguration, audioEncoding);

            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT, frequency,
                    channelConfiguration, audioEncoding, bufferSize);

            short[] buffer = new short[blockSize];

            // Start capturing from the microphone.
            audioRecord.startRecording();

            // Each pass measures one block of 25600 samples at 8000 Hz, i.e. 3.2 seconds, until
            // the task is cancelled.
            while (isCancelled() == false)
            {
                // read the data into the buffer
                audioRecord.read(buffer, 0, buffer.length);

                double decibel = calculatePowerDb(buffer, 0, buffer.length);

                // A silent block has no dB (-Infinity) and is left out of the mean.
                if (!Double.isInfinite(decibel))
                {
                    calculateValue(decibel);
                }
            }

            // Stop capturing from the microphone.
            audioRecord.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            LogManager.Log(TAG, "doInBackground Exception[" + e.getMessage() + "]");
        }
        finally
        {
            // Gives the microphone back however the task ends.
            if (audioRecord != null)
            {
                audioRecord.release();
            }
        }

        return null;
    }

    private void calculateValue(double decibel)
    {
        LogManager.Log(TAG, "calculateValue( " + decibel + " )");

        // The +100 shift makes typical readings positive, e.g. -60 dB adds 40.
        mSumValue += (100 + decibel);
        mCount++;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        LogManager.Log(TAG, "onPostExecute()");

        super.onPostExecute(result);
    }

    private double calculatePowerDb(short[] sdata, int off, int samples) {
        double sum = 0;
        double sqsum = 0;

        for (int i = 0; i < samples; i++)
        {
            final long v = sdata[off + i];

            sum += v;
            sqsum += v * v;
        }

        // Variance of the block (mean of squares minus square of mean), which drops any DC offset.
        // A constant block gives 0, so the log below yields -Infinity.
        double power = (sqsum - sum * sum / samples) / samples;
        // Power relative to a full-scale 16-bit signal, so full scale is 0 dB and quieter input is
        // negative, e.g. power 32768²/100 gives -20 dB plus FUDGE.
        double powerDb = 10 * Math.log10(power / (MAX_16_BIT * MAX_16_BIT)) + FUDGE;

        return powerDb;
    }

    private void initValue()
    {
        mCount = 0;
        mSumValue = 0;
    }

    public double getNoiseValue()
    {
        // Average of the shifted readings, or 0 before any block is measured.
        return mCount != 0 ? (mSumValue / mCount) : 0;
    }
}
