/*
 * Robolectric tests that drive the app's speech-output channel calls through AppHost and then read
 * the shadowed Android services to see what happened. Each test starts a fresh host, sends a call
 * by method name with an argument map, and waits on the reply: await gives the reply value, while
 * kind marks an error reply. Speaker state comes from AudioManager, spoken text, language and
 * voice from the last TextToSpeech shadow, and the cue sound from a SoundPool shadow.
 */
package com.telrilio.freetranslator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speech out: speaker, the Google TTS engine, SCO before a Bluetooth listen. */
@RunWith(RobolectricTestRunner.class)
public class SpeechOutJobsTest {
    /**
     * Wait limit handed to await and awaitCall in these tests.
     */
    private static final long T = 10000;

    /**
     * Builds a call's argument map from alternating keys and values, e.g. args("text", "Hi",
     * "voice", "") gives {text=Hi, voice=}. Keys must be Strings, and an odd count fails with
     * ArrayIndexOutOfBoundsException on the last key. WindowNotifyJobsTest imports it statically.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void speakerSpeaksThenReturnsToEarpiece() {
        // The shadow engine is given US English and one named voice before the host starts, so
        // later speaker calls can find them.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-b", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        AppHost host = AppHost.start();
        AudioManager audio = (AudioManager) host.activity().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(true, host.call("playaudiofromspeaker", new HashMap<>()).await(T));
        assertTrue(audio.isSpeakerphoneOn());

        assertEquals(true, host.call("speaker", args("text", "Hello there", "language", "en-US", "voice", "")).await(T));
        host.waitMs(2500);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hello there", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // Speaking turned off the speakerphone that playaudiofromspeaker had switched on.
        assertFalse(audio.isSpeakerphoneOn());

        // A voice the engine has is used; after a route switch speech waits 1800 ms.
        host.call("speaker", args("text", "Hi", "language", "en-US", "voice", "en-us-x-b"));
        host.waitMs(2000);
        assertEquals("en-us-x-b", tts.getCurrentVoice().getName());
        // A language the engine lacks is not spoken; one without a country is an error reply.
        host.call("speaker", args("text", "Hallo", "language", "de-DE", "voice", ""));
        host.waitMs(2000);
        // Only "Hello there" and "Hi" reached the engine; the de-DE request added nothing.
        assertEquals(2, tts.getSpokenTextList().size());
        assertEquals("error", host.call("speaker", args("text", "x", "language", "en", "voice", "")).kind);
    }

    @Test
    public void googleTtsEngineAndVoiceData() {
        AppHost host = AppHost.start();
        assertEquals(false, host.call("checkgoogletts", new HashMap<>()).await(T));
        PackageInfo google = new PackageInfo();
        google.packageName = CloudSpeechManager.GOOGLE_TTS;
        google.applicationInfo = new ApplicationInfo();
        google.applicationInfo.packageName = google.packageName;
        // Installing a package under CloudSpeechManager.GOOGLE_TTS is what turns checkgoogletts to
        // true.
        shadowOf(host.activity().getPackageManager()).installPackage(google);
        assertEquals(true, host.call("checkgoogletts", new HashMap<>()).await(T));
        // Reads TextToSpeech's private mRequestedEngine by reflection to see that the latest
        // engine was created for the Google package.
        assertEquals(CloudSpeechManager.GOOGLE_TTS,
                ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));

        assertEquals(true, host.call("downloadgoogletts", args("language", "de-DE")).await(T));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        assertEquals(CloudSpeechManager.GOOGLE_TTS, install.getPackage());
    }

    @Test
    public void bluetoothListenStartsOnceScoConnects() {
        AppHost.useMicrophone(null);
        AppHost host = AppHost.start();
        AudioManager audio = (AudioManager) host.activity().getSystemService(Context.AUDIO_SERVICE);
        // Lets the shadowed AudioManager report SCO as usable outside a call.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        host.call("playaudiofromspeaker", new HashMap<>()).await(T);
        assertEquals(true, host.call("speech.listen", args("locale", "en_US", "isbluetooth", true, "isOffline", false)).await(T));
        host.waitMs(500);
        // After 500 ms, no speech.onSpeechAvailability call has reached the host while SCO is not
        // yet connected.
        assertNull(host.awaitCall("speech.onSpeechAvailability", 0));

        // Sends the broadcast the system gives when SCO audio connects; only after it does
        // listening begin.
        host.activity().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        assertNotNull(host.awaitCall("speech.onSpeechAvailability", T));
        // The cue check reaches into TranslatorPlugin's static speechHelper and its
        // konbaiSoundPool by reflection, so renaming either field breaks this test.
        Object helper = ReflectionHelpers.getStaticField(TranslatorPlugin.class, "speechHelper");
        SoundPool cue = ReflectionHelpers.getField(helper, "konbaiSoundPool");
        assertTrue(shadowOf(cue).wasResourcePlayed(R.raw.konbai));
        // SCO took the loudspeaker off; asking for it again puts it back.
        assertFalse(audio.isSpeakerphoneOn());
        host.call("playaudiofromspeaker", new HashMap<>()).await(T);
        assertTrue(audio.isSpeakerphoneOn());
        host.call("speech.cancel", null).await(T);
    }
}
