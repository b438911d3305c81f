package com.telrilio.freetranslator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import translator.AppLog;
import translator.RetryInterceptor;

/**
 * OpenAI speech recognition: records from BackRecordService into a 16 kHz mono WAV file until
 * stopped, then posts it to the transcription endpoint. The system property
 * openai.transcription.url points it at another endpoint.
 */
public class OpenAiRecognizer {
    public interface OpenAiResultListener {
        void onFailure(String wavPath, String language);
        void onResult(String text);
    }

    private static final String DEFAULT_URL = "https://api.openai.com/v1/audio/transcriptions";
    private final Context context;
    private final OpenAiResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(2)).build();
    private volatile boolean recording;

    public OpenAiRecognizer(Context context, OpenAiResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startRecognition(String language, BackRecordService recordService) {
        recording = true;
        new Thread(() -> recordAndTranscribe(language, recordService)).start();
    }

    /** Continuous form: the same recording, answered with the whole text once stopped. */
    public void startPartialRecognition(String language, BackRecordService recordService) {
        startRecognition(language, recordService);
    }

    public void stopRecognition() {
        recording = false;
    }

    private void recordAndTranscribe(String language, BackRecordService recordService) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] buffer = new byte[3200];
        recordService.startRecording();
        while (recording) {
            int read = recordService.readAudio(buffer);
            if (read <= 0) {
                break;
            }
            pcm.write(buffer, 0, read);
        }
        recordService.releaseRecorder();
        File wav = new File(context.getCacheDir(), "openai_" + System.currentTimeMillis() + ".wav");
        try {
            writeWav(wav, pcm.toByteArray());
            // The service takes ISO-639-1 codes, so "en_US" is sent as "en".
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", wav.getName(), RequestBody.create(wav, MediaType.get("audio/wav")))
                    .addFormDataPart("model", "whisper-1")
                    .addFormDataPart("language", language.split("_")[0])
                    .build();
            String url = System.getProperty("openai.transcription.url", DEFAULT_URL);
            try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                String text = new JSONObject(response.body().string()).getString("text");
                AppLog.log("TAG", "open ai识别结果" + text);
                wav.delete();
                mainHandler.post(() -> listener.onResult(text));
            }
        } catch (Exception e) {
            AppLog.log("TAG", "open ai请求失败" + e.getMessage());
            mainHandler.post(() -> listener.onFailure(wav.getAbsolutePath(), language));
        }
    }

    private static void writeWav(File file, byte[] pcm) throws java.io.IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }
}
