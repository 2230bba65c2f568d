package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the AndroidMP3Recorder library's MP3Recorder (not served), written from its
 * callers: records the microphone with android.media.AudioRecord into the given file. The MP3
 * encoder (native LAME) can't be had, so the samples are written as they come, 16-bit mono PCM
 * at 16 kHz, in a WAV container whose header is completed on stop().
 */
public class MP3Recorder {
    private static final String TAG = "MP3Recorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTE_RATE = SAMPLE_RATE * 2;
    private static final int HEADER_SIZE = 44;

    private final File mFile;
    private volatile boolean mRecording;
    private Thread mThread;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void start() throws IOException {
        if (mRecording) {
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("the microphone can not be opened");
        }
        final RandomAccessFile out = new RandomAccessFile(mFile, "rw");
        out.setLength(0);
        // The 44 bytes stay zero until the recording thread ends and writeWavHeader fills them in,
        // so anything that reads the file during recording finds no valid header. The library
        // itself writes LAME-encoded MP3 frames to the file as they are made, with no header to
        // complete later.
        out.write(new byte[HEADER_SIZE]);
        record.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long begin = System.nanoTime();
                long written = 0;
                try {
                    while (mRecording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("the microphone answered " + n);
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        // Samples come in real time: a source that answers faster is waited for.
                        long aheadMs = written * 1000 / BYTE_RATE - (System.nanoTime() - begin) / 1000000;
                        if (aheadMs > 0) {
                            Thread.sleep(aheadMs);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.w(TAG, "recording to " + mFile + " failed: " + e);
                } finally {
                    mRecording = false;
                    record.stop();
                    record.release();
                    try {
                        writeWavHeader(out);
                        out.close();
                    } catch (IOException e) {
                        Log.w(TAG, "closing " + mFile + " failed: " + e);
                    }
                }
            }
        }, TAG);
        mThread.start();
    }

    public void stop() {
        mRecording = false;
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void writeWavHeader(RandomAccessFile out) throws IOException {
        int dataSize = (int) out.length() - HEADER_SIZE;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(BYTE_RATE));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }
}
