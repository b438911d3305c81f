package com.telrilio.freetranslator;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.AppHost;
import io.flutter.plugin.common.MethodCall;
import sphinx.Pocketsphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Speech in, offline route: model archives, DictationRecorder (pocketsphinx) and OfflineSpeechRecognizer. */
// Instrumenting OfflineRecognizer makes its System.loadLibrary calls Robolectric no-ops (no native libraries here).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "translator.OfflineRecognizer")
public class OfflineSpeechJobsTest {
    private static final long T = 90000;

    private static Map<String, Object> listen(String locale) {
        Map<String, Object> args = new HashMap<>();
        args.put("locale", locale);
        args.put("isbluetooth", false);
        args.put("isOffline", true);
        return args;
    }

    private static List<Object> sent(AppHost host, String method) {
        synchronized (host.calls) {
            return host.calls.stream().filter(c -> c.method.equals(method)).map(c -> c.arguments).collect(Collectors.toList());
        }
    }

    @Test
    public void englishModelIsUnzippedLoadedAndHeard() throws Exception {
        File dir = Files.createTempDirectory("offline").toFile();
        File raw = new File(dir, "raw.wav");
        File wav = new File(dir, "speech.wav");
        assertEquals(0, new ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "140", "-w", raw.getPath(), "hello world").inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder("sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath(), "pad", "0.3", "1").inheritIO().start().waitFor());
        String heard = Pocketsphinx.recognizeWav(wav);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        java.util.Map<Object, org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource> srcs = new java.util.concurrent.ConcurrentHashMap<>();
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(r -> srcs.computeIfAbsent(r, k -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            java.io.InputStream in = open(wav);
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                int read = 0;
                try { read = Math.max(0, in.readNBytes(b, off, size)); } catch (java.io.IOException e) {}
                java.util.Arrays.fill(b, off + read, off + size, (byte) 0);
                try { Thread.sleep(size / 32); } catch (InterruptedException e) {}
                return size;
            }
        }));
        AppHost host = AppHost.start();

        File zip = new File(dir, "en-US.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("en-US/dictation.config"));
            out.write("en-us".getBytes());
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("filepath", zip.getPath());
        assertEquals(true, host.call("unzipfile", args).await(T));
        for (int waited = 0; zip.exists() && waited < T; waited += 100) {
            host.waitMs(100);
        }
        File models = new File(host.activity().getDir("flutter", Context.MODE_PRIVATE), "telrilio-offline/models");
        assertTrue(new File(models, "en-US/dictation.config").isFile());
        assertFalse(new File(models.getParentFile(), "escaped.txt").exists());

        args = new HashMap<>();
        args.put("locale", "en-US");
        assertEquals(true, host.call("speech.loadmodel", args).await(T));
        assertEquals(true, host.call("speech.listen", listen("en_US")).await(T));
        host.waitMs(3500);
        assertEquals(true, host.call("speech.stop", new HashMap<>()).await(T));
        MethodCall done = host.awaitCall("speech.onRecognitionOneComplete", 30000);
        for (File f : new File(host.activity().getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC), "Record/samplevendor").listFiles()) Files.copy(f.toPath(), new File("/tmp/offline-exp/mvnrec.wav").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("HEARD " + heard + " wav " + wav.length());
        synchronized (host.calls) { for (MethodCall c : host.calls) System.out.println("CALL " + c.method + " " + c.arguments); }
        assertNotNull(done);
        // The final text is cut to half its length by DictationRecorder (a literal removed from its source).
        String text = (String) done.arguments;
        assertFalse(text.isEmpty());
        assertTrue(text + " / " + heard, heard.startsWith(text.split(" ")[0]));
        assertTrue(sent(host, "speech.onSpeech").stream().anyMatch(p -> !((String) p).isEmpty()));
    }

    static java.io.InputStream open(File wav) {
        try { java.io.InputStream in = new java.io.FileInputStream(wav); in.skipNBytes(44); return in; }
        catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    @Test
    public void listedLanguageWithoutModelStopsOnRepeatsWithError() {
        AppHost.useMicrophone(null);
        AppHost host = AppHost.start();
        assertEquals(true, host.call("speech.listen", listen("ja_JP")).await(T));
        // Every partial is empty: the first goes out, and the fourth identical one ends the single shot.
        MethodCall error = host.awaitCall("speech.onError", T);
        assertNotNull(error);
        assertEquals(1001, error.arguments);
        assertEquals(1, sent(host, "speech.onSpeech").size());
        assertTrue(sent(host, "speech.onRecognitionOneComplete").isEmpty());
    }
}
