package com.telrilio.freetranslator;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import translator.AppLog;
import translator.SpeechCallback;
import translator.UtteranceListener;

/**
 * Speaks text through Android's TextToSpeech. Progress comes back through UtteranceListener, which
 * finds the SpeechCallback registered here under each utterance id and runs it on the main looper;
 * the callbacks hand done and error on to the PlaybackListener set at that moment.
 */
public class CloudSpeechManager {

    public static final String GOOGLE_TTS = "com.google.android.tts";

    public interface PlaybackListener {
        void onError();
        void onFinished();
    }

    private static CloudSpeechManager instance;

    private final Context context;
    private final Map<String, SpeechCallback> callbacks = new ConcurrentHashMap<>();
    private TextToSpeech tts;
    private String engine;
    private PlaybackListener listener;
    private int utteranceCount = 0;

    /**
     * One manager per application; the application context is kept, so an activity passed in is
     * not held.
     */
    public static synchronized CloudSpeechManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CloudSpeechManager(app);
        }
        return instance;
    }

    private CloudSpeechManager(Context context) {
        this.context = context;
        createEngine(null);
    }

    /** A null engine is the system's default TTS engine. */
    private void createEngine(String enginePackage) {
        if (tts != null) {
            tts.shutdown();
        }
        engine = enginePackage;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                AppLog.log("TAG", "TTS初始化" + status + " " + enginePackage);
            }
        }, enginePackage);
        tts.setOnUtteranceProgressListener(new UtteranceListener(context, callbacks));
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Speaks text in locale, replacing whatever is being spoken. A locale the engine cannot speak is
     * reported as an error without speaking. voice names one of the engine's voices; an empty or
     * unknown name keeps the engine's voice for the locale.
     */
    public void synthesize(String text, Locale locale, String voice) {
        int available = tts.setLanguage(locale);
        if (available < TextToSpeech.LANG_AVAILABLE) {
            AppLog.log("TAG", "TTS不支持语言" + locale + " " + available);
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        Set<Voice> voices = tts.getVoices();
        if (voice != null && voice.length() > 0 && voices != null) {
            for (Voice v : voices) {
                if (v.getName().equals(voice)) {
                    tts.setVoice(v);
                    break;
                }
            }
        }
        String utteranceId = "utterance" + (++utteranceCount);
        callbacks.put(utteranceId, new SpeechCallback() {
            @Override
            public void onStart() {
                AppLog.log("TAG", "开始播放语音合成" + utteranceId);
            }

            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
            callbacks.remove(utteranceId);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /** Speaks through the Google TTS engine from now on. */
    public void switchEngine() {
        if (!GOOGLE_TTS.equals(engine)) {
            createEngine(GOOGLE_TTS);
        }
    }

    /**
     * Asks the Google TTS engine to install voice data; the engine's own screen lets the user pick
     * the voices, since the install request carries no language.
     */
    public void downloadVoicePack(String language) {
        AppLog.log("TAG", "下载TTS语音包" + language);
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        intent.setPackage(GOOGLE_TTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
