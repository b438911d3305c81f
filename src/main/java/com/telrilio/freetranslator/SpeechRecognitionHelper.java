/*
 * Routes speech recognition requests from a Flutter MethodChannel to several engines and reports
 * progress back on the same channel as speech.* method calls. startListening first makes sure
 * BackRecordService is bound, deferring itself until the binding completes, and can wait for a
 * Bluetooth SCO link. It then picks OfflineTranslator, a Speech SDK SpeechRecognizer fed from the
 * record service's audio stream, or OpenAiRecognizer, using a fixed language list and a persisted
 * usage counter. The integer state records which engine is active, so stopListening and
 * cancelRecognition release the right one. The mutable result string is shared by every engine and
 * is what sendTranscription sends; callbacks arriving on worker threads are posted to mainHandler
 * before they touch it.
 */
package com.telrilio.freetranslator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.cognitiveservices.speech.ServicePropertyChannel;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

import java.util.ArrayList;

import io.flutter.plugin.common.MethodChannel;
import translator.AppLog;
import translator.AudioStreamCallback;
import logging.SpeechLog;

/**
 * 语音识别统一入口：Google、离线、OpenAI 与微软语音识别
 */
public class SpeechRecognitionHelper implements RecognitionListener {
    /**
     * Text of the current session: it is cleared when an Android or Speech SDK session starts,
     * filled by partials and results, and sent by sendTranscription.
     */
    String result="";
    private AudioManager audioManager;//音频管理器
    private SoundPool cueSoundPool,konbaiSoundPool;//音频池
    private Intent recognizerIntent;//语音识别
    Handler mainHandler=new Handler(Looper.getMainLooper());//用于操作ui handle
    private int soundStreamType;//SoundPool播放所用的音频流类型（STREAM_MUSIC）
    private android.speech.SpeechRecognizer googleRecognizer;//Android安卓语音识别器（google）
    private SpeechConfig speechConfig;//微软语音识别配置
    public BackRecordService recordService=null;//录音服务
    private SpeechRecognizer recognizer =null;//微软语音识别器
    private AudioConfig audioConfig=null;//微软音频配置
    private OfflineTranslator offlineRecognizer;//离线识别器
    private OpenAiRecognizer openAiRecognizer;//OpenAI语音识别器
    /**
     * Static, so each newly constructed helper replaces the session seen by all instances;
     * stopListening calls it unconditionally, so it must be set before any stop.
     */
    private static AudioSeesion audioSession;//蓝牙音频路由管理
    private Context context;//系统上下文
    private SharedPreferences preferences;//保存使用计数（SharedPreferences存储）
    private AudioStreamCallback recordStream;//微软获取音频流回调
    /**
     * Set only by startSingleRecognition; releaseRecognizer compares against it to flag stops
     * within 500 ms.
     */
    private long startTime;//微软开始识别时间
    /**
     * Stored under key "counter" in the "openaicount" preferences and incremented only on the
     * Speech SDK paths, so once five such sessions have run, languages outside the list go to
     * OpenAiRecognizer.
     */
    private int openAiCount;//使用计数（不足5次时使用微软语音）
    private boolean useGoogleRecognizer=true;//是否使用Google识别器
    private int state=-1; // -1=空闲, 0=离线, 1=Google, 2=微软语音，3=OpenAi用于识别状态
    /**
     * Every outgoing event is a method call named speech.* on this channel; 1001 is the error code
     * used here for Speech SDK, offline and empty-result failures.
     */
    MethodChannel eventSink;//识别事件发送通道
    ServiceConnection serviceConnection;//录音服务连接回调
    private Runnable pendingAction;//等待服务绑定完成后执行的动作

    /**
     * Builds everything up front: a ServiceConnection that stores the record service and runs a
     * deferred start, and an Android recognizer bound to an explicit recognition service component
     * with this helper as listener. It also builds a free-form intent asking for partials and up
     * to three results, the offline and OpenAiRecognizer engines, the Speech SDK config, two sound
     * pools and the persisted counter.
     */
    SpeechRecognitionHelper(Context context, MethodChannel eventSink, AudioSeesion audioSeesion1){
        this.context=context;
        this.eventSink=eventSink;
        serviceConnection=new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                BackRecordService.LocalBinder localBinder=(BackRecordService.LocalBinder)iBinder;
                recordService=localBinder.getService();
                // Replays the start deferred by startListening now that recordService is set, then
                // clears it so a later reconnect does not repeat it.
                if(pendingAction!=null) {
                    pendingAction.run();
                    pendingAction=null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only drops the reference; the next startListening binds again and queues its
                // request.
                recordService=null;
            }
        };
        this.googleRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context, new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        this.googleRecognizer.setRecognitionListener(this);
        this.audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.recognizerIntent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        this.offlineRecognizer=new OfflineTranslator(this.context);
        audioSession=audioSeesion1;
        initSpeechConfig();
        soundStreamType=AudioManager.STREAM_MUSIC;
        //初始化音频池

        cueSoundPool=new SoundPool(5,soundStreamType,0);
        cueSoundPool.load(context,R.raw.start,1);
        cueSoundPool.load(context,R.raw.end,1);// 加载开始和结束提示音

        konbaiSoundPool=new SoundPool(5,AudioManager.STREAM_VOICE_CALL,0);
        konbaiSoundPool.load(context,R.raw.konbai,1);//SCO连接提示音
        AppLog.log("TAG","是否使用google"+useGoogleRecognizer);

        // Results go straight out as speech.onRecognitionOneComplete; on failure OpenAiRecognizer
        // hands back its recorded file path and language, so the same recording is recognized
        // again through recognizeWavFile.
        openAiRecognizer=new OpenAiRecognizer(context, new OpenAiRecognizer.OpenAiResultListener() {
            @Override
            public void onFailure(String audioPath, String language) {
                AppLog.log("TAG","open ai异常");
                FirebaseAnalytics.getInstance(context).logEvent("microsoftNotOpenai", new Bundle());
                recognizeWavFile(audioPath, language);// 失败后用微软重试
            }

            @Override
            public void onResult(String result) {
                SpeechRecognitionHelper.this.eventSink.invokeMethod("speech.onRecognitionOneComplete",result);
            }
        });
        // With no saved value the counter starts at 0, so the first five sessions use the Speech
        // SDK whatever the language.
        preferences = context.getSharedPreferences("openaicount", Context.MODE_PRIVATE);
        openAiCount = preferences.getInt("counter", 0);

    }
    /**
     * One-shot Speech SDK recognition over live audio, always entered from a task posted to
     * mainHandler with a hyphenated code; for example, a caller's "yue_HK" arrives as "yue-HK" and
     * becomes "zh-HK" here.
     */
    private void startSingleRecognition(String recognitionLanguage) {
        if (recognitionLanguage.equals("yue-HK")){
            recognitionLanguage="zh-HK";
        }
        if (recognitionLanguage.equals("iw-IL")){
            recognitionLanguage="he-IL";
        }
        if (recognitionLanguage.equals("jw-ID")){
            recognitionLanguage="jv-ID";
        }
        // startTime lets releaseRecognizer flag very short sessions, and clearing result keeps an
        // earlier session's text from being sent as this one's final.
        startTime=System.currentTimeMillis();
        result="";
        speechConfig.setSpeechRecognitionLanguage(recognitionLanguage);
        speechConfig.setServiceProperty("punctuation", "explicit", ServicePropertyChannel.UriQueryParameter);
         //设置显式标点模式
        try {
            // createAudioStream reads from recordService, which startListening has already checked
            // is bound before any path reaches here.
            audioConfig = AudioConfig.fromStreamInput(createAudioStream());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.invokeMethod("speech.onSpeechAvailability",true);
                }
            });
            // recognizer doubles as the live-session marker that the posted callbacks and
            // releaseRecognizer check.
            recognizer = new SpeechRecognizer(speechConfig, audioConfig);
            // The worker keeps this session's recognizer: the main thread clears or replaces the
            // field when the session stops or another starts.
            final SpeechRecognizer sessionRecognizer = recognizer;
            // recognizeOnceAsync().get() blocks until one utterance is recognized or fails, so it
            // runs on its own thread; failures thrown by get() land in the catch below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SpeechRecognitionResult recognitionResult = sessionRecognizer.recognizeOnceAsync().get();
                        AppLog.log("TAG","微软语音识别1"+recognitionResult.getText());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recognizer != sessionRecognizer) return; // stopped or replaced
                                AppLog.log("TAG","微软语音识别2"+recognitionResult.getText());
                                // With state 2, stopListening goes to releaseRecognizer, which
                                // sends this text as the final transcription.
                                result=recognitionResult.getText();
                                stopListening();
                            }
                        });
                    } catch (Exception ex) {
                        AppLog.log("TAG","微软异常"+ex.getMessage());
                        // Like the result, the failure is handled on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recognizer != sessionRecognizer) return; // stopped or replaced
                                eventSink.invokeMethod("speech.onSpeechAvailability", false);
                                eventSink.invokeMethod("speech.onError", 1001);
                                stopListening();
                            }
                        });
                    }
                }
            }).start();
            // This method itself runs in a main-thread task, so the worker's posted result cannot
            // run before state becomes 2; if construction throws, state keeps its previous value.
            state=2;
        }catch (Exception e){
            AppLog.log("TAG","微软异常");
            e.printStackTrace();
            // Failures while building the audio config or recognizer are reported at once with the
            // same codes the worker uses.
            eventSink.invokeMethod("speech.onSpeechAvailability", false);
            eventSink.invokeMethod("speech.onError", 1001);
        }

    }

    /**
     * Ends a Speech SDK session from the helper's side: closes the audio config, clears recognizer
     * and sends result as final; with recognizer already null it does nothing. Example: starting
     * at 1000 ms and stopping at 1400 ms gives 400 ≤ 500, so error 1001 is sent, and the final
     * transcription still follows.
     */
    private void releaseRecognizer() {
        if (recognizer!=null){
            if (System.currentTimeMillis()-startTime<=500){
                //录音过短
                eventSink.invokeMethod("speech.onError", 1001);
            }
            if(audioConfig != null) {
                audioConfig.close();
                audioConfig = null;
            }
            // Clearing recognizer makes the one-shot worker's late callbacks return early and lets
            // the bilingual recognized handler send its own final text.
            recognizer=null;
            sendTranscription(true);
        }
    }

    /**
     * lastPartial starts as "~" so the first offline hypothesis counts as new;
     * PartialResultRunnable updates both fields on the main thread.
     */
    String lastPartial="~";
    int repeatCount=0;
    /**
     * Ends an offline session: it restores the partial-dedup fields for the next session and
     * releases the offline recognizer.
     */
    private void resetState()
    {
        this.lastPartial="~";
        this.repeatCount=0;
        this.offlineRecognizer.release();
    }

    private AudioStreamCallback createAudioStream() {
        // Only one AudioStreamCallback exists at a time; the old one is closed before a new one is
        // created on recordService.
        if (recordStream != null) {
            recordStream.close();
            recordStream = null;
        }
        recordStream = new AudioStreamCallback(recordService);
        return recordStream;
    }
    private void initSpeechConfig(){
        try {
            speechConfig= SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY","westus2");
        }catch (Exception ex){
            // The failure is only logged, leaving speechConfig null for the later Speech SDK
            // starts.
            AppLog.log("TAG","initMcrioSpeech异常");
        }
   }

    // region speech recognition

    private void startOfflineRecognition(String language, boolean oneComplete) {
        // oneComplete becomes the callback's isFinal flag, which lets three repeated partials stop
        // the session; availability is reported before recognize, and onRecognitionStarted after
        // it.
        state=0;
        AppLog.log("TAG","网络不可用使用离线引擎");
        this.offlineRecognizer.setLanguage(language);
        eventSink.invokeMethod("speech.onSpeechAvailability", true);
        this.offlineRecognizer.recognize(language, new OfflineCallback(this, oneComplete));
        eventSink.invokeMethod("speech.onRecognitionStarted", null);
    }

    /**
     * Sends result as speech.onRecognitionOneComplete when final, otherwise as speech.onSpeech; it
     * is package-private so OfflineResultRunnable can call it.
     */
    final void sendTranscription(boolean isFinal) {
        AppLog.log("TAG","sendTranscription"+result);
        this.eventSink.invokeMethod(isFinal?"speech.onRecognitionOneComplete":"speech.onSpeech",this.result);
    }

    /**
     * Languages arrive underscore-separated (for example "zh_CN_sichuan"); the offline and Speech
     * SDK paths convert them to hyphens, while OpenAiRecognizer receives the raw code and state is
     * set to 3 immediately.
     */
    private void startRecognitionForLanguage(String language,boolean oneComplete,boolean offline){
        if  (offline){
            this.startOfflineRecognition(language.replaceAll("_","-"), oneComplete);
        }else {
            AppLog.log("TAG","语音识别"+language+">>"+oneComplete);
            if (oneComplete){
                // Example: with openAiCount 2, "fr_FR" takes this branch; with openAiCount 5,
                // "fr_FR" goes to OpenAiRecognizer, while "am_ET" still takes this branch.
                if (language.equals("yue_HK")||language.equals("am_ET")||language.equals("bn_IN")||language.equals("eu_ES")||language.equals("fil_PH")||language.equals("ga_IE")||language.equals("gu_IN")||language.equals("jw_ID")||language.equals("ka_GE")||language.equals("km_KH")||language.equals("lo_LA")||language.equals("ml_IN")||language.equals("mt_MT")||language.equals("my_MM")||language.equals("ps_AF")||language.equals("si_LK")||language.equals("so_SO")||language.equals("sq_AL")||language.equals("sw_KE")||language.equals("sw_TZ")||language.equals("uz_UZ")||language.equals("af_ZA")||language.equals("te_IN")||language.equals("zh_CN_shandong")||language.equals("zh_CN_sichuan")||language.equals("zu_ZA")||openAiCount<5){
                    //当OPEN不够五个或者是open语音没有支持的语言使用微软语音
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The counter is incremented before the check, so a stored 3 becomes 4
                            // and logs the count event, while a stored 4 becomes 5 and logs the
                            // language event.
                            incrementOpenAiCount();
                            if (openAiCount<5){
                                FirebaseAnalytics.getInstance(context).logEvent("microsoftCountless5", new Bundle());
                            }else{
                                FirebaseAnalytics.getInstance(context).logEvent("microsoftSupprotlanguage", new Bundle());
                            }
                            AppLog.log("TAG","使用微软语音"+language);
                            // state becomes 2 only when this posted task reaches
                            // startSingleRecognition.
                            startSingleRecognition(language.replaceAll("_","-"));
                        }
                    });
                }else{
                    AppLog.log("TAG","使用open ai语音"+language);
                    openAiRecognizer.startRecognition(language,recordService);
                    state = 3;
                }
            }else{
                // Continuous mode uses the same language test, but the Speech SDK side runs
                // startBilingualRecognition and OpenAiRecognizer its partial mode.
                if (language.equals("yue_HK")||language.equals("am_ET")||language.equals("bn_IN")||language.equals("eu_ES")||language.equals("fil_PH")||language.equals("ga_IE")||language.equals("gu_IN")||language.equals("jw_ID")||language.equals("ka_GE")||language.equals("km_KH")||language.equals("lo_LA")||language.equals("ml_IN")||language.equals("mt_MT")||language.equals("my_MM")||language.equals("ps_AF")||language.equals("si_LK")||language.equals("so_SO")||language.equals("sq_AL")||language.equals("sw_KE")||language.equals("sw_TZ")||language.equals("uz_UZ")||language.equals("af_ZA")||language.equals("te_IN")||language.equals("zh_CN_shandong")||language.equals("zh_CN_sichuan")||language.equals("zu_ZA")||openAiCount<5){
                    //当OPEN不够五个或者是open语音没有支持的语言使用微软语音
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            incrementOpenAiCount();
                            if (openAiCount<5){
                                FirebaseAnalytics.getInstance(context).logEvent("microsoftCountless5", new Bundle());
                            }else{
                                FirebaseAnalytics.getInstance(context).logEvent("microsoftSupprotlanguage", new Bundle());
                            }
                            AppLog.log("TAG","使用微软语音"+language);
                            startBilingualRecognition(language.replaceAll("_","-"));
                        }
                    });
                }else{
                    openAiRecognizer.startPartialRecognition(language,recordService);
                    state=3;
                }
            }
        }
    }
    // endregion

    // region public methods
    public void startListening(String language, boolean useSco,boolean oneComplete,boolean offline){
        // Without a bound service the whole call is saved and replayed from onServiceConnected; if
        // several calls arrive before binding finishes, only the latest is kept.
        if(recordService == null)
        {
            pendingAction=new Runnable() {
                @Override
                public void run() {
                    startListening(language,useSco,oneComplete,offline);
                }
            };
            bindRecordService();
            return;
        }
        // With useSco, recognition starts only in onScoConnected, after sound 1 plays at volume
        // 0.2 with no loop; if SCO never connects, nothing starts.
        if (useSco){
            audioSession.setListener(new AudioSeesion.AudioRouteListener() {
                @Override
                public void onScoConnected() {
                    AppLog.log("TAG","连接SCO成功");
                    konbaiSoundPool.play(1,0.2F,0.2F,0,0,1);//播放音频
                    startRecognitionForLanguage(language,oneComplete,offline);
                }
                @Override
                public void onScoDisconnected() {
                    AppLog.log("TAG","连接SCO断开连接");
                }
            });
            audioSession.startSco();
        }else{
            startRecognitionForLanguage(language,oneComplete,offline);
        }
    }

    /**
     * Stops SCO and clears its listener first, then releases the engine named by state; states -1
     * and 1 release nothing here.
     */
    public void stopListening() {
        audioSession.stopSco();
        audioSession.setListener(null);
        AppLog.log("TAG","stoplistening"+state);
        switch (state) {
            case 0:
                resetState();
                break;
            case 2:
                releaseRecognizer();
                break;
            case 3:
                openAiRecognizer.stopRecognition();
                break;
        }

    }

    /**
     * Requires a bound service; before onServiceConnected, recordService is null.
     */
    public void sendToService(String number) {
        recordService.startForegroundNotification(number);
    }

    /**
     * Binding is asynchronous: recordService becomes non-null only in onServiceConnected, and
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    public void bindRecordService()
    {
        if(recordService==null){
            Intent serviceIntent=new Intent(context,BackRecordService.class);
            context.bindService(serviceIntent,serviceConnection,Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Works like stopListening but leaves SCO untouched, and it also cancels the Android
     * recognizer for state 1.
     */
    public void cancelRecognition() {
        switch (state){
            case 0:
                this.resetState();
                break;
            case 1:
                this.googleRecognizer.cancel();
                break;
            case 2:
                releaseRecognizer();
                break;
            case 3:
                openAiRecognizer.stopRecognition();
                break;
        }
    }
    // endregion

    // region listener

    @Override
    public void onBeginningOfSpeech() {
        // Cleared at speech onset, so an utterance with no partials ends with empty text rather
        // than the previous session's.
        this.result="";
        this.eventSink.invokeMethod("speech.onRecognitionStarted",null);
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        SpeechLog.log("SpeechRecognitionPlugin", "onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        // onEndOfSpeech comes before onResults, so this reports the latest partial text.
        this.eventSink.invokeMethod("speech.onRecognitionComplete", this.result);
    }

    @Override
    public void onError(int errorCode) {

        AppLog.log("TAG","google语音识别错误"+errorCode);
        this.eventSink.invokeMethod("speech.onSpeechAvailability", false);
        this.eventSink.invokeMethod("speech.onError", errorCode);
        // stopListening also stops SCO; with state 1 it releases no engine.
        this.stopListening();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle results) {
        // RESULTS_RECOGNITION is ordered best first, so index 0 is the top hypothesis; with no
        // list, the previous result is sent again.
        ArrayList<String> resList=results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        if(resList!=null) {
            this.result = resList.get(0);
        }
        this.sendTranscription(false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        this.eventSink.invokeMethod("speech.onSpeechAvailability",true);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> resList=results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        if(resList!=null)
        {
            // A full result is sent as final and listening stops; the unconditional send below
            // then repeats the same text as speech.onSpeech.
            this.result=resList.get(0);
            sendTranscription(true);
            stopListening();
        }
        this.sendTranscription(false);
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    // endregion
    public void incrementOpenAiCount() {
        // apply() writes asynchronously; startRecognitionForLanguage reads the in-memory field,
        // not the stored value.
        openAiCount++;
        // 将更新后的计数器保存到 SharedPreferences
        preferences.edit().putInt("counter", openAiCount).apply();
    }
    /**
     * After this the Android recognizer cannot be used again; unbinding is done separately by
     * unbindRecordService.
     */
    public void destroy(){
        recordService=null;
        googleRecognizer.destroy();
    }

    /**
     * Sets the offline language ahead of a session; startOfflineRecognition sets it again when a
     * session starts.
     */
    public void prepareOffline(String language) {
        offlineRecognizer.setLanguage(language);
    }
    /**
     * Recognizes a saved WAV recording, the OpenAiRecognizer failure path, with continuous Speech
     * SDK recognition; codes arrive with underscores, so "jw_ID" becomes "jw-ID" and then "jv-ID".
     */
    public void recognizeWavFile(String filePath, String bcp) {
        String recognitionLanguage= bcp.replaceAll("_","-");
        if (recognitionLanguage.equals("yue-HK")){
            recognitionLanguage="zh-HK";
        }
        if (recognitionLanguage.equals("iw-IL")){
            recognitionLanguage="he-IL";
        }
        if (recognitionLanguage.equals("jw-ID")){
            recognitionLanguage="jv-ID";
        }
        AppLog.log("TAG","微软文件识别");
        result="";
        try {
            speechConfig.setSpeechRecognitionLanguage(recognitionLanguage);
            audioConfig = AudioConfig.fromWavFileInput(filePath);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.invokeMethod("speech.onSpeechAvailability",true);
                }
            });
            recognizer = new SpeechRecognizer(speechConfig, audioConfig);
            // Each recognized segment is posted separately: non-empty text becomes its own
            // speech.onRecognitionOneComplete, and empty text becomes error 1001.
            recognizer.recognized.addEventListener((s, e) -> {
                AppLog.log("TAG","微软识别完成onEvent:内容:"+e.getResult().getText());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String results = e.getResult().getText();
                        if(results != null && results.length() > 0) {
                            eventSink.invokeMethod("speech.onRecognitionOneComplete",results);
                        }
                        else {
                            eventSink.invokeMethod("speech.onError", 1001);
                        }
                    }
                });
            });
            recognizer.startContinuousRecognitionAsync();
            // state 2 routes a later stop or cancel through releaseRecognizer.
            state=2;
        }catch (Exception e){
            AppLog.log("TAG","微软异常");
            e.printStackTrace();
            eventSink.invokeMethod("speech.onSpeechAvailability", false);
            eventSink.invokeMethod("speech.onError", 1001);
        }
    }
    /**
     * Continuous Speech SDK recognition over live audio that accumulates every recognized segment
     * into result until the session is released.
     */
    public void startBilingualRecognition(String recognitionLanguage) {
        if (recognitionLanguage.equals("yue-HK")){
            recognitionLanguage="zh-HK";
        }
        if (recognitionLanguage.equals("iw-IL")){
            recognitionLanguage="he-IL";
        }
        if (recognitionLanguage.equals("jw-ID")){
            recognitionLanguage="jv-ID";
        }
        AppLog.log("TAG","微软双语识别");
        result="";
        try {
            speechConfig.setSpeechRecognitionLanguage(recognitionLanguage);
            audioConfig = AudioConfig.fromStreamInput(createAudioStream());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.invokeMethod("speech.onSpeechAvailability",true);
                }
            });
            recognizer = new SpeechRecognizer(speechConfig, audioConfig);
            // Live hypotheses are appended to the recognized text with no separator: result "Good
            // morning." plus hypothesis "How are" is shown as "Good morning.How are".
            recognizer.recognizing.addEventListener((s, e)->{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.log("TAG","微软正在识别语言:"+e.getResult().getText());
                        eventSink.invokeMethod("speech.onSpeech",result+e.getResult().getText());
                    }
                });
            });
            recognizer.recognized.addEventListener((s, e) -> {
                AppLog.log("TAG","微软识别完成onEvent:内容:"+e.getResult().getText());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty segment that arrives after releaseRecognizer has cleared
                        // recognizer is sent again here as final, in addition to the final that
                        // releaseRecognizer sends; an empty accumulated text gives error 1001.
                        result=result+e.getResult().getText();
                        if(result != null && result.length() > 0) {
                            //识别器已释放时发送最终结果
                            if (recognizer==null){
                                eventSink.invokeMethod("speech.onRecognitionOneComplete",result);
                            }
                        }
                        else {
                            eventSink.invokeMethod("speech.onError", 1001);
                        }
                    }
                });
            });
            // Listening continues until stopListening or cancelRecognition reaches
            // releaseRecognizer through state 2.
            recognizer.startContinuousRecognitionAsync();
            state=2;
        }catch (Exception e){
            AppLog.log("TAG","微软异常");
            e.printStackTrace();
            eventSink.invokeMethod("speech.onSpeechAvailability", false);
            eventSink.invokeMethod("speech.onError", 1001);
        }
    }

    /**
     * Must follow a bindService call: Android throws IllegalArgumentException when unbinding a
     * connection that was never bound.
     */
    public void unbindRecordService() {
        context.unbindService(serviceConnection);
    }
}
