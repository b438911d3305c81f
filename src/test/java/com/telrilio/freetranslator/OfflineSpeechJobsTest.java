/*
 * Robolectric tests for offline speech input. One test synthesizes English speech with espeak-ng
 * and sox, feeds it to AppHost as the microphone, and installs a model archive through unzipfile.
 * It then listens and compares the final text with pocketsphinx's own reading of the same WAV. The
 * other test listens in a language with no model and no input file, and expects error 1001.
 */
package com.telrilio.freetranslator;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
@RunWith(RobolectricTestRunner.class)
public class OfflineSpeechJobsTest {
    /**
     * Limit of ninety seconds, in milliseconds, for every call and poll.
     */
    private static final long T = 90000;

    /**
     * Arguments for speech.listen on the offline route, without a Bluetooth microphone.
     */
    private static Map<String, Object> listen(String locale) {
        Map<String, Object> args = new HashMap<>();
        args.put("locale", locale);
        args.put("isbluetooth", false);
        args.put("isOffline", true);
        return args;
    }

    private static List<Object> sent(AppHost host, String method) {
        // Reads under the list's lock, since the app may add calls from another thread. Returns
        // the arguments of each matching call, in order.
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
        // Resampled to 16 kHz, mono, 16-bit, with 0.3 s of silence added before the speech and 1 s
        // after.
        assertEquals(0, new ProcessBuilder("sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath(), "pad", "0.3", "1").inheritIO().start().waitFor());
        // Pocketsphinx's reading of this file is the reference for the app's final text.
        String heard = Pocketsphinx.recognizeWav(wav);
        AppHost.useMicrophone(wav);
        AppHost host = AppHost.start();

        File zip = new File(dir, "en-US.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("en-US/dictation.config"));
            out.write("en-us".getBytes());
            // An entry whose path climbs out of the target directory; the test requires that it is
            // not written beside the models.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        // An archive cut short fails and is kept; archives are unzipped one after another.
        byte[] whole = Files.readAllBytes(zip.toPath());
        File cut = new File(dir, "cut.zip");
        // The first half of the good archive, which cannot be read through to its end.
        Files.write(cut.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        Map<String, Object> args = new HashMap<>();
        args.put("filepath", cut.getPath());
        assertEquals(true, host.call("unzipfile", args).await(T));
        args.put("filepath", zip.getPath());
        assertEquals(true, host.call("unzipfile", args).await(T));
        // The good archive is deleted after a successful unzip, so polling until it is gone waits
        // out the background work.
        for (int waited = 0; zip.exists() && waited < T; waited += 100) {
            host.waitMs(100);
        }
        File models = new File(host.activity().getDir("flutter", Context.MODE_PRIVATE), "telrilio-offline/models");
        assertTrue(new File(models, "en-US/dictation.config").isFile());
        assertFalse(new File(models.getParentFile(), "escaped.txt").exists());
        assertTrue(cut.exists());

        args = new HashMap<>();
        args.put("locale", "en-US");
        assertEquals(true, host.call("speech.loadmodel", args).await(T));
        assertEquals(true, host.call("speech.listen", listen("en_US")).await(T));
        // Three and a half seconds of listening lets the recorded phrase play before the stop.
        host.waitMs(3500);
        assertEquals(true, host.call("speech.stop", new HashMap<>()).await(T));
        MethodCall done = host.awaitCall("speech.onRecognitionOneComplete", T);
        assertNotNull(done);
        // The final text is cut to half its length by DictationRecorder (a literal removed from its source).
        String text = (String) done.arguments;
        assertFalse(text.isEmpty());
        // The app's text must be a prefix of pocketsphinx's; the message shows both texts when it
        // is not.
        assertTrue(text + " / " + heard, heard.startsWith(text));
        assertTrue(sent(host, "speech.onSpeech").stream().anyMatch(p -> !((String) p).isEmpty()));
    }

    @Test
    public void listedLanguageWithoutModelStopsOnRepeatsWithError() {
        // A null microphone file; the test expects only empty partials from it.
        AppHost.useMicrophone(null);
        AppHost host = AppHost.start();
        assertEquals(true, host.call("speech.listen", listen("ja_JP")).await(T));
        // Every partial is empty: the first goes out, and the fourth identical one ends the single shot.
        MethodCall error = host.awaitCall("speech.onError", T);
        assertNotNull(error);
        assertEquals(1001, error.arguments);
        // Only the first of the repeated empty partials is sent, and no final result.
        assertEquals(1, sent(host, "speech.onSpeech").size());
        assertTrue(sent(host, "speech.onRecognitionOneComplete").isEmpty());
    }
}
