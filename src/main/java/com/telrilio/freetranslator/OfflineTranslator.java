/*
 * Routes offline speech recognition to one of two engines by language tag and passes their final
 * and partial text on to a TranslationListener. Ten tags (zh-CN, ja-JP, vi-VN and the others
 * listed) go to OfflineSpeechRecognizer, which is given the shared models directory plus the tag
 * and recognizes a file path; any other tag goes to DictationRecorder, which loads the model
 * folder named after the tag. setLanguage, recognize and release all branch with the same test on
 * the language field, so setLanguage must come first, and release stops whichever engine the
 * current tag selects. The constructor preloads an en-US DictationRecorder model when that folder
 * exists.
 */
package com.telrilio.freetranslator;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import translator.AppLog;

public class OfflineTranslator {

    DictationRecorder engine;
    private Context context;
    private OfflineSpeechRecognizer modelEngine;
    /**
     * Starts empty, which matches none of the ten tags, so before setLanguage every call takes the
     * DictationRecorder branch.
     */
    private String language = "";
    /**
     * Static and rewritten by each constructor; models live under modelDir +
     * "/telrilio-offline/models/".
     */
    private static String modelDir;
    public OfflineTranslator(Context context) {
        AppLog.debug("TAG","初始化offline");
        this.context = context;
        engine = new DictationRecorder(context);
        modelEngine = new OfflineSpeechRecognizer();
        //model目录
        File cacheDir = context.getDir("flutter", Context.MODE_PRIVATE);
        modelDir = cacheDir.getAbsolutePath();
        AppLog.debug("TAG","MODEL的路径:"+modelDir+"/telrilio-offline/models/");
        File chineseModelDir = new File(modelDir+"/telrilio-offline/models/zh-CN");

        File englishModelDir = new File(modelDir+"/telrilio-offline/models/en-US");
        // Only en-US is preloaded, and only if its folder is already on disk.
        if(englishModelDir.exists()){
            AppLog.debug("TAG","存在英文模型，默认加载");
            engine.loadModel(englishModelDir.getAbsolutePath());
        }
    }
    interface TranslationListener{
        void onResult(String result);
        void onPartialResult(String result);
    }
    private String lastText = "";
    /**
     * Remembers the tag whose model DictationRecorder last loaded, so repeating
     * setLanguage("en-US") does not reload it; the other branch reloads on every call.
     */
    private String loadedLanguage = "";
    /**
     * If conversion throws an IOException, the input text is returned unchanged.
     */
    public String toSimplified(String traditional) {
        String simplified = traditional;
        try {
            simplified = converter.TextConverter.getInstance().convert(traditional);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return simplified;
    }

    public void setLanguage(String language) {
        AppLog.debug("offline", "加载离线模型"+language);
        this.language = language;
        // Uses contains rather than equals, so a longer tag holding "zh-CN" also matches; "en-US"
        // fails every test and loads models/en-US.
        if(language.contains("zh-CN")||
                language.contains("ja-JP")||
                language.contains("vi-VN")||
                language.contains("ar-SA")||
                language.contains("nl-NL")||
                language.contains("tl-PH")||
                language.contains("uk-UA")||
                language.contains("cs-CZ")||
                language.contains("pl-PL")||
                language.contains("gu-IN")
        ){
            modelEngine.loadModel(modelDir+"/telrilio-offline/models/",language);
        }else {
            if(!loadedLanguage.equals(language)){
                loadedLanguage = language;
                engine.loadModel(modelDir+"/telrilio-offline/models/"+language);
            }

        }
    }

    public void recognize(String filePath,TranslationListener listener) {
            AppLog.debug("offline", "识别离线语言"+this.language);
            if(language.contains("zh-CN")||
                    language.contains("ja-JP")||
                    language.contains("vi-VN")||
                    language.contains("ar-SA")||
                    language.contains("nl-NL")||
                    language.contains("tl-PH")||
                    language.contains("uk-UA")||
                    language.contains("cs-CZ")||
                    language.contains("pl-PL")||
                    language.contains("gu-IN")
            ){
                // Only this branch uses filePath; the DictationRecorder branch below starts the
                // engine without it.
                modelEngine.startRecognition(filePath, new DictationRecorder.DictationListener() {
                    @Override
                    public void onResult(String t) {

                        listener.onResult(t);
                    }

                    @Override
                    public void onPartialResult(String t){
                        listener.onPartialResult(t);
                    }
                });
            }else {
                engine.start(new DictationRecorder.DictationListener() {
                    @Override
                    public void onResult(String text) {
                        if(OfflineTranslator.this.language.equals("zh-CN")){
                            listener.onResult(toSimplified(text));
                        }else{
                            listener.onResult(text);
                        }
                    }

                    @Override
                    public void onPartialResult(String text) {
                        if(OfflineTranslator.this.language.equals("zh-CN")){
                            listener.onPartialResult(toSimplified(text));
                        }else{
                            listener.onPartialResult(text);
                        }
                    }
                });
            }

    }

    /**
     * Stops the engine that the current language selects, using the same tag test as setLanguage
     * and recognize.
     */
    public void release() {
        if (language.contains("zh-CN") ||
                language.contains("ja-JP") ||
                language.contains("vi-VN") ||
                language.contains("ar-SA") ||
                language.contains("nl-NL") ||
                language.contains("tl-PH") ||
                language.contains("uk-UA") ||
                language.contains("cs-CZ") ||
                language.contains("pl-PL") ||
                language.contains("gu-IN")
        ) {
            modelEngine.stopRecognition();
        } else {
         engine.stop();
        }
    }
}
