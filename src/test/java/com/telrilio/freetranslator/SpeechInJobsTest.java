/*
 * Robolectric tests for online speech input. Every test is fed the same English phrase, which
 * speakEnglish synthesizes once per class and AppHost plays as the microphone. Each test starts
 * the app, activates speech, and reads results from the calls the app sends to Dart. They cover
 * single-shot and continuous listening, the transcription route with a local server, the fallback
 * when that server is down or answers 500, a session stopped at once, the notification text, and
 * results from the platform recognizer.
 */
package com.telrilio.freetranslator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import host.AppHost;
import io.flutter.plugin.common.MethodCall;
import openai.TranscriptionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speech in: speech.* calls by the Microsoft and OpenAI routes (pocketsphinx), the record service, the Android recognizer. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInJobsTest {
    private static final long T = 90000;
    /**
     * Set once by speakEnglish and shared by every test as the microphone input.
     */
    private static File wav;

    @BeforeClass
    public static void speakEnglish() throws Exception {
        File dir = Files.createTempDirectory("speechin").toFile();
        File raw = new File(dir, "f.wav");
        wav = new File(dir, "out.wav");
        run("espeak-ng", "-s", "140", "-w", raw.getPath(), "hello world. open the door please");
        // Converted to 16 kHz, mono, 16-bit samples.
        run("sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath());
    }

    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @After
    public void clearSetting() {
        // The transcription URL is a system property, so it is cleared after each test to keep it
        // from reaching the next one.
        System.clearProperty("openai.transcription.url");
    }

    /**
     * Every test starts here: the microphone input is set before the start, then speech.activate
     * must answer true.
     */
    private static AppHost activated() {
        AppHost.useMicrophone(wav);
        AppHost host = AppHost.start();
        assertEquals(true, host.call("speech.activate", new HashMap<>()).await(T));
        AppHost.waitMs(100); // the record service connects
        return host;
    }

    private static Map<String, Object> locale(String locale) {
        Map<String, Object> args = new HashMap<>();
        args.put("locale", locale);
        args.put("isbluetooth", false);
        args.put("isOffline", false);
        return args;
    }

    /** The first call into Dart with this method and non-empty text. */
    private static String awaitText(AppHost host, String method) {
        for (long waited = 0; waited < T; waited += 100) {
            // Iterates over a copy, so calls the app appends meanwhile do not disturb the loop.
            // Empty text is skipped, so an empty partial never counts.
            for (MethodCall call : new ArrayList<>(host.calls)) {
                if (call.method.equals(method) && !"".equals(call.arguments)) {
                    return (String) call.arguments;
                }
            }
            AppHost.waitMs(100);
        }
        // Returns null once T has passed with no match.
        return null;
    }

    @Test
    public void microsoftRouteHearsTheMicrophone() {
        AppHost host = activated();
        // Activation reports the current locale before any listening starts.
        assertEquals("en_US", host.awaitCall("speech.onCurrentLocale", T).arguments);
        // Single shot: ends by itself once speech is followed by silence.
        assertEquals(true, host.call("speech.listen", locale("en_US")).await(T));
        assertNotNull(awaitText(host, "speech.onRecognitionOneComplete"));
        assertEquals(true, host.call("speech.stop", new HashMap<>()).await(T));
        // Stopping after a single shot reports speech availability as true.
        assertEquals(true, host.awaitCall("speech.onSpeechAvailability", T).arguments);
        // Continuous: interim lines while listening, the joined text once stopped.
        host.calls.clear();
        host.call("speech.listentwo", locale("en_US")).await(T);
        assertNotNull(awaitText(host, "speech.onSpeech"));
        host.call("speech.stop", new HashMap<>()).await(T);
        assertNotNull(awaitText(host, "speech.onRecognitionOneComplete"));
    }

    @Test
    public void openAiRouteAfterFiveUsesAndItsFallback() throws Exception {
        // This test sets counter to 5 in the openaicount preferences to take the transcription
        // route.
        RuntimeEnvironment.getApplication().getSharedPreferences("openaicount", Context.MODE_PRIVATE)
                .edit().putInt("counter", 5).commit();
        TranscriptionServer server = TranscriptionServer.start(0);
        // The app reads the transcription endpoint from this property.
        System.setProperty("openai.transcription.url", "http://127.0.0.1:" + server.port() + "/v1/audio/transcriptions");
        AppHost host = activated();
        host.call("speech.listen", locale("en_US")).await(T);
        // Four seconds lets the whole phrase be recorded before the stop.
        AppHost.waitMs(4000);
        host.call("speech.stop", new HashMap<>()).await(T);
        assertNotNull(awaitText(host, "speech.onRecognitionOneComplete"));
        // Answered by the service: the recorded WAV is gone.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Recorded files carry the openai_ prefix, and none may remain after a successful answer.
        assertEquals(0, cache.list((dir, name) -> name.startsWith("openai_")).length);
        // Replacement not running: the recorded WAV stays for Microsoft file recognition.
        server.stop();
        host.calls.clear();
        host.call("speech.listen", locale("en_US")).await(T);
        AppHost.waitMs(4000);
        host.call("speech.stop", new HashMap<>()).await(T);
        assertNotNull(awaitText(host, "speech.onRecognitionOneComplete"));
        // Exactly one WAV remains: the one from this failed attempt.
        assertEquals(1, cache.list((dir, name) -> name.startsWith("openai_")).length);
        // A service answering 500 is asked three times, as RetryInterceptor(2) allows, then Microsoft takes over.
        AtomicInteger asked = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request is counted and answered with 500 and an error body. The request body is
        // read first so that the client finishes sending.
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"error\":{\"message\":\"busy\"}}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        System.setProperty("openai.transcription.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        host.calls.clear();
        host.call("speech.listen", locale("en_US")).await(T);
        AppHost.waitMs(4000);
        host.call("speech.stop", new HashMap<>()).await(T);
        assertNotNull(awaitText(host, "speech.onRecognitionOneComplete"));
        failing.stop(0);
        // Stopping the server first means asked holds the final count: one attempt plus two
        // retries.
        assertEquals(3, asked.get());
    }

    @Test
    public void sessionStoppedAtOnceAndNotification() {
        AppHost host = activated();
        host.call("speech.listen", locale("en_US")).await(T);
        // Stopping 100 ms after listening starts ends the session with error 1001, and a cancel
        // afterwards answers false.
        AppHost.waitMs(100);
        host.call("speech.stop", new HashMap<>()).await(T);
        assertEquals(1001, host.awaitCall("speech.onError", T).arguments);
        assertEquals(false, host.call("speech.cancel", new HashMap<>()).await(T));

        Map<String, Object> args = new HashMap<>();
        args.put("translation", "hola");
        assertEquals(true, host.call("updataNotifyMessage", args).await(T));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's notification is posted with id 1 and shows the translation as its title.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("hola", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void androidRecognizerResultsReachDart() {
        AppHost host = activated();
        // The recognizer the app created during activation; its shadow injects results as if the
        // platform had produced them.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle partial = new Bundle();
        // Each bundle carries one candidate under RESULTS_RECOGNITION, and that text reaches Dart
        // unchanged.
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hel")));
        shadowOf(recognizer).triggerOnPartialResults(partial);
        assertEquals("hel", host.awaitCall("speech.onSpeech", T).arguments);
        Bundle done = new Bundle();
        done.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
        shadowOf(recognizer).triggerOnResults(done);
        assertEquals("hello", host.awaitCall("speech.onRecognitionOneComplete", T).arguments);
    }
}
