// The audio recorder library (com.zlw.main.recorderlib, not served): working replacement. Records mono PCM with
// android.media.AudioRecord on a thread, hands each chunk to the data listener and, on stop, writes
// a 16-bit WAV file into the record folder and hands it to the result listener.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Records to WAV only, on a new thread for each start, and has no pause or resume; the library
 * also offers other formats and those calls.
 */
public final class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    /** Bytes per read: 40 ms of 16 kHz 16-bit mono. */
    private static final int CHUNK = 1280;

    private RecordConfig config = new RecordConfig();
    private String dir;
    private boolean showLog;
    private RecordStateListener stateListener;
    private RecordDataListener dataListener;
    private RecordResultListener resultListener;
    private volatile RecordState state = RecordState.IDLE;
    private volatile AudioRecord current;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Application argument is ignored here; only the log flag is kept.
     */
    public void init(Application app, boolean showLog) {
        this.showLog = showLog;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.format = format;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void changeRecordDir(String dir) {
        this.dir = dir;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public RecordState getState() {
        return state;
    }

    /** Starts recording on a new thread. */
    public void start() {
        final int rate = config.sampleRate;
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                config.encoding, Math.max(CHUNK, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, config.encoding)));
        final File file = new File(dir, "record_" + System.currentTimeMillis() + "." + config.format.name().toLowerCase(Locale.ROOT));
        current = record;
        setState(RecordState.RECORDING);
        record.startRecording();
        new Thread(() -> {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] chunk = new byte[CHUNK];
            while (current == record) {
                int n = record.read(chunk, 0, chunk.length);
                if (n > 0) {
                    pcm.write(chunk, 0, n);
                    if (dataListener != null) {
                        dataListener.onData(Arrays.copyOf(chunk, n));
                    }
                }
            }
            record.stop();
            record.release();
            try {
                writeWav(file, rate, pcm.toByteArray());
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            } catch (IOException e) {
                Log.w("Recorder", "saving " + file + " failed: " + e);
            }
        }, "recorder").start();
    }

    /** Stops recording; the thread then saves the file and hands it on. */
    public void stop() {
        current = null;
        // Goes straight back to IDLE, whereas the library's recorder also reports stop and finish
        // states, which this stub's RecordState does not have.
        setState(RecordState.IDLE);
    }

    private void setState(RecordState state) {
        this.state = state;
        if (showLog) {
            Log.d("Recorder", "state " + state);
        }
        if (stateListener != null) {
            stateListener.onStateChange(state);
        }
    }

    private static void writeWav(File file, int rate, byte[] pcm) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }
}
