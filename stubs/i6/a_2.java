// Shrunk audio recorder library (not served): working replacement. Records mono PCM with
// android.media.AudioRecord on a thread, hands each chunk to the data listener and, on stop, writes
// a 16-bit WAV file into the record folder and hands it to the result listener.
package i6;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.b_2.f_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    /** Bytes per read: 40 ms of 16 kHz 16-bit mono. */
    private static final int CHUNK = 1280;

    private com.zlw.main.recorderlib.recorder.a_2 config = new com.zlw.main.recorderlib.recorder.a_2();
    private String dir;
    private boolean showLog;
    private j6.d_2 stateListener;
    private j6.a_2 dataListener;
    private j6.c_2 resultListener;
    private volatile f_2 state = f_2.IDLE;
    private volatile AudioRecord current;

    public static a_2 d() {
        return INSTANCE;
    }

    public void g(Application app, boolean showLog) {
        this.showLog = showLog;
    }

    public void a(com.zlw.main.recorderlib.recorder.a_2.a_3 format) {
        config.format = format;
    }

    public com.zlw.main.recorderlib.recorder.a_2 e() {
        return config;
    }

    public void b(com.zlw.main.recorderlib.recorder.a_2 config) {
        this.config = config;
    }

    public void c(String dir) {
        this.dir = dir;
    }

    public void j(j6.d_2 listener) {
        stateListener = listener;
    }

    public void h(j6.a_2 listener) {
        dataListener = listener;
    }

    public void i(j6.c_2 listener) {
        resultListener = listener;
    }

    public f_2 f() {
        return state;
    }

    /** Starts recording on a new thread. */
    public void k() {
        final int rate = config.sampleRate;
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                config.encoding, Math.max(CHUNK, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, config.encoding)));
        final File file = new File(dir, "record_" + System.currentTimeMillis() + "." + config.format.name().toLowerCase(Locale.ROOT));
        current = record;
        setState(f_2.RECORDING);
        record.startRecording();
        new Thread(() -> {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] chunk = new byte[CHUNK];
            while (current == record) {
                int n = record.read(chunk, 0, chunk.length);
                if (n > 0) {
                    pcm.write(chunk, 0, n);
                    if (dataListener != null) {
                        dataListener.a(Arrays.copyOf(chunk, n));
                    }
                }
            }
            record.stop();
            record.release();
            try {
                writeWav(file, rate, pcm.toByteArray());
                if (resultListener != null) {
                    resultListener.a(file);
                }
            } catch (IOException e) {
                Log.w("Recorder", "saving " + file + " failed: " + e);
            }
        }, "recorder").start();
    }

    /** Stops recording; the thread then saves the file and hands it on. */
    public void l() {
        current = null;
        setState(f_2.IDLE);
    }

    private void setState(f_2 state) {
        this.state = state;
        if (showLog) {
            Log.d("Recorder", "state " + state);
        }
        if (stateListener != null) {
            stateListener.a(state.ordinal());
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
