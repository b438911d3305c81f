/*
 * Translates text on the device, either as a Task or synchronously, with one cached translator per
 * application key and setting. asyncTranslate and translateLocally pick a route from the two
 * language codes: identical codes return the input, a pair with English or with plain "zh" goes in
 * one hop, two codes from the Chinese set go through "zh", and other pairs pivot through English.
 * Each hop goes through routeTranslate or routeSyncTranslate, which choose between a downloaded
 * model file and an OfflineTranslator given no model path. activeTaskCount is raised when a hop
 * starts and lowered when it ends, and stop only releases the service while it is zero.
 * preparedModel fetches the model files that the model route needs.
 */
package com.huawei.hms.mlsdk.translate.local;

import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskContinuation;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.language.common.translate.TranslateOptionsParcel;
import com.huawei.hms.ml.language.common.utils.ExceptionUtils;
import com.huawei.hms.ml.language.common.utils.LanguageCodeUtil;
import com.huawei.hms.mlsdk.common.AppSettingHolder;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.translate.engine.OfflineTranslator;
import com.huawei.hms.mlsdk.translate.engine.TranslateServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * On-device Translator
 *
**/
public class MLLocalTranslator {
    private static final String TAG = "MLLocalTranslator";
    private static final String ENGLISH_CODE = "en";
    private static final String CHINESE_CODE = "zh";
    /**
     * One translator per holder of application unique key and setting; it is read and written only
     * under the class lock, which the static synchronized getInstance and the block in stop both
     * take.
     */
    private static final Map<AppSettingHolder<MLLocalTranslateSetting>, MLLocalTranslator> translatorCache = new HashMap();
    private final MLLocalTranslateSetting setting;
    /**
     * Default strategy for the no-argument preparedModel, built once per translator from a Factory
     * with no options set.
     */
    private final MLModelDownloadStrategy modelDownloadStrategy = new MLModelDownloadStrategy.Factory().create();
    MLApplication application;
    /**
     * Number of translation hops started and not yet finished; the route methods raise it and
     * every exit of the translate helpers lowers it, and stop does nothing while it is above zero.
     */
    volatile AtomicInteger activeTaskCount = new AtomicInteger(0);
    private MLLocalModelManager modelManager;

    private MLLocalTranslator(MLApplication application, MLLocalTranslateSetting setting) {
        this.setting = setting;
        this.application = application;
        this.modelManager = MLLocalModelManager.getInstance(application);
        SmartLog.d(TAG, "MLLocalTranslator init ok, appName=" + application.getAppName());
    }

    /**
     * Returns the cached translator for this application key and setting, creating it on the first
     * call. The service manager is initialized and given the setting's codes on every call, cache
     * hits included, so a cached translator still has its options sent again.
     */
    public static synchronized MLLocalTranslator getInstance(MLApplication application, MLLocalTranslateSetting setting) {
        AppSettingHolder holder = AppSettingHolder.create(application.getUniqueKey(), setting);
        MLLocalTranslator translator = translatorCache.get(holder);
        if (translator == null) {
            translator = new MLLocalTranslator(application, setting);
            translatorCache.put(holder, translator);
        }

        TranslateServiceManager.getInstance().initialize(application.getAppContext());
        TranslateOptionsParcel paramsParcel = new TranslateOptionsParcel(setting.getSourceLangCode(), setting.getTargetLangCode(), application.toBundle());
        TranslateServiceManager.getInstance().setTranslateOptions(application.getAppContext(), paramsParcel);
        return translator;
    }

    /**
     * Returns a Task yielding the translated string. Routes are tried in order: identical codes
     * return the input; both codes in the Chinese set go source to "zh" then "zh" to target; a
     * code equal to "zh" with a code in the set goes in one hop; a code "en" goes in one hop;
     * anything else pivots, e.g. "fr" to "de" becomes "fr" to "en" then "en" to "de".
     */
    @KeepOriginal
    public Task asyncTranslate(final String text) {


        final String sourceLang = setting.getSourceLangCode();
        final String targetLang = setting.getTargetLangCode();

        SmartLog.i(TAG, "translate sourceLanguage: " + sourceLang + " targetLanguage: " + targetLang);

        if (sourceLang.equalsIgnoreCase(targetLang)) {
            // No model is needed here and no hop is counted, so activeTaskCount stays unchanged
            // and even empty text is returned without error.
            return Tasks.callInBackground(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    SmartLog.d(TAG, "asyncTranslate sourceLanguage equals targetLanguage");
                    return text;
                }
            });
        }

        Boolean isSourceChinese = LanguageCodeUtil.getZHSet().contains(sourceLang);
        Boolean isTargetChinese = LanguageCodeUtil.getZHSet().contains(targetLang);
        Boolean hasChinese = CHINESE_CODE.equalsIgnoreCase(sourceLang) || CHINESE_CODE.equalsIgnoreCase(targetLang);

        if (isSourceChinese && isTargetChinese) {
            // The lock covers only building the first hop's task; the second routeTranslate runs
            // later in the continuation, takes the instance lock on its own and counts its own
            // hop.
            synchronized (this) {
                return routeTranslate(text, sourceLang, CHINESE_CODE)
                    .continueWithTask(new TaskContinuation() {
                        @Override
                        public Task then(Task task) throws MLException {
                            // A failed first hop has already lowered activeTaskCount.
                            if (!task.isSuccessful()) {
                                throw new MLException("No Translate model in device", 2);
                            } else {
                                String results = (String) task.getResult();
                                SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                                return routeTranslate(results, CHINESE_CODE, targetLang);
                            }
                        }
                    });
            }
        }

        if ((isSourceChinese || isTargetChinese) && hasChinese) {
            return routeTranslate(text, sourceLang, targetLang);
        }

        if (ENGLISH_CODE.equalsIgnoreCase(sourceLang) || ENGLISH_CODE.equalsIgnoreCase(targetLang)) {
            return routeTranslate(text, sourceLang, targetLang);
        }

        // Neither code is English and no Chinese route matched, so English is the pivot; a failed
        // first hop fails the task with code 2 before the second hop is ever counted.
        synchronized (this) {
            return routeTranslate(text, sourceLang, ENGLISH_CODE)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Task then(Task task) throws MLException {
                        // A failed first hop has already lowered activeTaskCount.
                        if (!task.isSuccessful()) {
                            throw new MLException("No Translate model in device", 2);
                        } else {
                            String results = (String) task.getResult();
                            SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                            return routeTranslate(results, ENGLISH_CODE, targetLang);
                        }
                    }
                });
        }
    }

    /**
     * Translates one hop with a downloaded model file. The file lookup, text checks and
     * translation run in tasks, and each failure path lowers activeTaskCount once before throwing,
     * so the count the caller raised is returned once on every path shown.
     */
    private Task translateViaModel(final String text, final String sourceLang, final String targetLang) {
        // The model is named after the non-English side: "fr" to "en" loads the "fr" model, while
        // "en" to "de" and "zh" to "de" both load the "de" model, "translate-en_de".
        final String modelLanguage = targetLang.equalsIgnoreCase(ENGLISH_CODE) ? sourceLang : targetLang;

        final MLLocalTranslatorModel model = new MLLocalTranslatorModel.Factory(modelLanguage).create();

        return modelManager.getRecentModelFile(model).continueWithTask(new TaskContinuation() {
            @Override
            public Task then(Task fileTask) throws MLException {
                if (!fileTask.isSuccessful()) {
                    activeTaskCount.decrementAndGet();
                    throw (MLException) fileTask.getException();
                } else if (TextUtils.isEmpty(text)) {
                    activeTaskCount.decrementAndGet();
                    throw new MLException("Translate text is empty", 5);
                } else if (text.length() > 5000) {
                    activeTaskCount.decrementAndGet();
                    throw new MLException("Translate source text is too long", 5);
                } else {
                    final File file = (File) fileTask.getResult();
                    return Tasks.callInBackground(new Callable<String>() {
                        @Override
                        public String call() throws MLException {
                            String result = null;
                            try {
                                // Both catch clauses turn a failure in resolving the path or
                                // running the translator into an MLException with code 2, and
                                // finally lowers the count whether translation succeeded or not.
                                String modelPath = file.getCanonicalPath();
                                result = new OfflineTranslator(application, sourceLang, targetLang, modelPath, model.getModelName(), text).translate();
                                SmartLog.i(TAG, sourceLang + "2" + targetLang + " translate result is: " + result);
                            } catch (RuntimeException e) {
                                SmartLog.e(TAG, "translateImpl get model path failed (RuntimeException)");
                                throw new MLException("get model path failed :" + e.getMessage(), 2);
                            } catch (Exception e) {
                                SmartLog.e(TAG, "translateImpl get model path failed");
                                throw new MLException("get model path failed :" + e.getMessage(), 2);
                            } finally {
                                activeTaskCount.decrementAndGet();
                            }

                            return result;
                        }
                    });
                }
            }
        });
    }

    /**
     * Translates one hop in the background with an OfflineTranslator given an empty model path and
     * model name, so no downloaded file is looked up; any exception becomes an MLException with
     * code 2, and finally lowers activeTaskCount.
     */
    private Task translateByAssetsModel(final String text, final String sourceLang, final String targetLang) {
        return Tasks.callInBackground(new Callable<String>() {
            @Override
            public String call() throws MLException {
                String result = null;

                try {
                    result = new OfflineTranslator(application, sourceLang, targetLang, "", "", text).translate();
                } catch (RuntimeException e) {
                    SmartLog.e(TAG, "translateByAssetsModel translate failed (RuntimeException)");
                    throw new MLException("translate failed :" + e.getMessage(), 2);
                } catch (Exception e) {
                    SmartLog.e(TAG, "translateByAssetsModel translate failed");
                    throw new MLException("translate failed :" + e.getMessage(), 2);
                } finally {
                    activeTaskCount.decrementAndGet();
                }

                return result;
            }
        });
    }

    /**
     * Counts one hop and picks its translator. With neither code in the Chinese set the downloaded
     * model is used; with a code in the set and a code equal to "zh" the translator without model
     * file is used; otherwise the hop is split at "zh", e.g. a set member to "fr" becomes member
     * to "zh" without model file, then "zh" to "fr" by model.
     */
    private synchronized Task routeTranslate(String text, String sourceLang, final String targetLang) {
        this.activeTaskCount.incrementAndGet();
        Boolean isSourceZh = LanguageCodeUtil.getZHSet().contains(sourceLang);
        Boolean isTargetZh = LanguageCodeUtil.getZHSet().contains(targetLang);
        Boolean hasZh = CHINESE_CODE.equalsIgnoreCase(sourceLang) || CHINESE_CODE.equalsIgnoreCase(targetLang);
        if (!isSourceZh && !isTargetZh || hasZh) {
            // Reached with hasZh true or no code in the set; only the second case takes the model
            // route.
            if (!isSourceZh && !isTargetZh || !hasZh) {
                return this.translateViaModel(text, sourceLang, targetLang);
            }
            // Reached only when a code is in the Chinese set and one code equals "zh".
            return this.translateByAssetsModel(text, sourceLang, targetLang);
        }
        // A Chinese variant other than "zh" is translated in two steps through "zh". Each step
        // lowers activeTaskCount, so the second step is counted here too; a failed first step
        // lowers it for the second, which then never runs.
        this.activeTaskCount.incrementAndGet();
        if (isSourceZh) {
            return this.translateByAssetsModel(text, sourceLang, CHINESE_CODE).continueWithTask(new TaskContinuation() {
                @Override
                public Task then(Task task) throws MLException {
                    if (!task.isSuccessful()) {
                        activeTaskCount.decrementAndGet();
                        throw new MLException("No Translate model in device", 2);
                    } else {
                        String result = (String) task.getResult();
                        SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                        return translateViaModel(result, CHINESE_CODE, targetLang);
                    }
                }
            });
        }
        if (isTargetZh) {
            return this.translateViaModel(text, sourceLang, CHINESE_CODE).continueWithTask(new TaskContinuation() {
                @Override
                public Task then(Task task) throws MLException {
                    if (!task.isSuccessful()) {
                        activeTaskCount.decrementAndGet();
                        throw new MLException("No Translate model in device", 2);
                    } else {
                        String result = (String) task.getResult();
                        SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                        return translateByAssetsModel(result, CHINESE_CODE, targetLang);
                    }
                }
            });
        }
        return this.translateViaModel(text, sourceLang, targetLang);
    }

    /**
     * Synchronous form of routeTranslate with the same three-way choice; in the split case the
     * steps run one after another on the calling thread, and an exception from the first step
     * leaves before the second step is counted.
     */
    private synchronized String routeSyncTranslate(String text, String sourceLang, String targetLang) throws MLException {
        this.activeTaskCount.incrementAndGet();
        Boolean isSourceZh = LanguageCodeUtil.getZHSet().contains(sourceLang);
        Boolean isTargetZh = LanguageCodeUtil.getZHSet().contains(targetLang);
        Boolean hasZh = CHINESE_CODE.equalsIgnoreCase(sourceLang) || CHINESE_CODE.equalsIgnoreCase(targetLang);
        if (!isSourceZh && !isTargetZh || hasZh) {
            if (!isSourceZh && !isTargetZh || !hasZh) {
                return this.syncTranslateByModel(text, sourceLang, targetLang);
            }
            return this.translateByAssetsSync(text, sourceLang, targetLang);
        }
        if (isSourceZh) {
            // The first step turns the Chinese-set source into "zh" text, which the downloaded
            // model then translates. Each step lowers activeTaskCount, so the second is counted
            // once the first has finished.
            String chineseText = this.translateByAssetsSync(text, sourceLang, CHINESE_CODE);
            this.activeTaskCount.incrementAndGet();
            return this.syncTranslateByModel(chineseText, CHINESE_CODE, targetLang);
        }
        if (isTargetZh) {
            String chineseText = this.syncTranslateByModel(text, sourceLang, CHINESE_CODE);
            this.activeTaskCount.incrementAndGet();
            return this.translateByAssetsSync(chineseText, CHINESE_CODE, targetLang);
        }
        return text;
    }

    /**
     * Synchronous form of translateViaModel with the same model choice and text checks. Only
     * IOException from resolving the path becomes an MLException with code 2; any other exception
     * from the translator passes through unchanged after finally has lowered the count.
     */
    private String syncTranslateByModel(String text, String sourceLang, String targetLang) throws MLException {
        String modelLanguage = targetLang.equalsIgnoreCase(ENGLISH_CODE) ? sourceLang : targetLang;
        MLLocalTranslatorModel model = (new MLLocalTranslatorModel.Factory(modelLanguage)).create();
        File modelFile = this.modelManager.getSyncRecentModelFile(model);
        // A model file not found on the device is reported with code 5 here, unlike the async
        // route, which rethrows the lookup's own exception.
        if (modelFile == null) {
            this.activeTaskCount.decrementAndGet();
            throw new MLException("Translate modelFile is null", 5);
        } else if (TextUtils.isEmpty(text)) {
            this.activeTaskCount.decrementAndGet();
            throw new MLException("Translate text is empty", 5);
        } else if (text.length() > 5000) {
            this.activeTaskCount.decrementAndGet();
            throw new MLException("Translate source text is too long", 5);
        } else {
            String result;
            try {
                result = new OfflineTranslator(this.application, sourceLang, targetLang, modelFile.getCanonicalPath(), model.getModelName(), text).translate();
            } catch (IOException e) {
                SmartLog.e(TAG, "syncTranslateByModel get model path failed");
                throw new MLException("get model path failed", 2);
            } finally {
                this.activeTaskCount.decrementAndGet();
            }

            return result;
        }
    }

    /**
     * Synchronous form of translateByAssetsModel: every exception becomes an MLException with code
     * 2, and finally lowers the count that routeSyncTranslate raised.
     */
    private String translateByAssetsSync(String text, String sourceLang, String targetLang) throws MLException {
        try {
            return new OfflineTranslator(this.application, sourceLang, targetLang, "", "", text).translate();
        } catch (RuntimeException e) {
            SmartLog.e(TAG, "syncTranslateByAssetsModel translate failed (RuntimeException)");
            throw new MLException("translate failed :" + e.getMessage(), 2);
        } catch (Exception e) {
            SmartLog.e(TAG, "syncTranslateByAssetsModel translate failed");
            throw new MLException("translate failed :" + e.getMessage(), 2);
        } finally {
            this.activeTaskCount.decrementAndGet();
        }
    }

    /**
     * Delegates to the shared service manager with this translator's application context.
     */
    @KeepOriginal
    public int getModelLevel(String langCode) {
        return TranslateServiceManager.getInstance().getModelLevel(this.application.getAppContext(), langCode);
    }

    @KeepOriginal
    public Task preparedModel() {
        return this.preparedModel(this.modelDownloadStrategy);
    }

    /**
     * Removes this translator from the cache and releases the service manager only when no hop is
     * in progress; while activeTaskCount is above zero it returns silently, so the caller must
     * call it again later. After removal, the next getInstance with the same application and
     * setting builds a new translator.
     */
    @KeepOriginal
    public void stop() {
        if (this.activeTaskCount.get() > 0) {

            return;
        }

        // Built from the same key and setting as in getInstance, so it matches the cached entry
        // while the setting still compares equal.
        AppSettingHolder<MLLocalTranslateSetting> holder = AppSettingHolder.create(this.application.getUniqueKey(), this.setting);
        synchronized (MLLocalTranslator.class) {
            translatorCache.remove(holder);
        }
        TranslateServiceManager.getInstance().release(this.application.getAppContext());
    }

    /**
     * Runs on the calling thread and passes whatever translateLocally throws through
     * ExceptionUtils.getMlException, so callers see only MLException.
     */
    @KeepOriginal
    public String syncTranslate(String text) throws MLException {
        try {
            return this.translateLocally(text);
        } catch (Exception e) {
            throw ExceptionUtils.getMlException(e);
        }
    }

    @KeepOriginal
    public Task preparedModel(MLModelDownloadStrategy strategy) {
        return this.preparedModel(strategy, null);
    }

    /**
     * Downloads the source-language model first, then the target-language model. A failed first
     * download fails the returned task.
     */
    @KeepOriginal
    public Task preparedModel(final MLModelDownloadStrategy strategy, final MLModelDownloadListener listener) {
        // A model is made for each code, and downloadModelIfNeeded skips the one named
        // "translate-en_en": for "en" to "fr", only "translate-en_fr" is checked and perhaps
        // downloaded, and a "zh-HK" code maps to "translate-en_zh".
        MLLocalTranslatorModel sourceModel = new MLLocalTranslatorModel.Factory(this.setting.getSourceLangCode()).create();
        final MLLocalTranslatorModel targetModel = new MLLocalTranslatorModel.Factory(this.setting.getTargetLangCode()).create();
        return this.downloadModelIfNeeded(sourceModel, strategy, listener).continueWithTask(new TaskContinuation() {
            @Override
            public Task then(Task task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return downloadModelIfNeeded(targetModel, strategy, listener);
            }
        });
    }

    /**
     * Same route choice as asyncTranslate, but here the instance lock is held across both hops of
     * a pivot, so no other synchronized call on this translator runs between them.
     */
    private String translateLocally(String text) throws MLException {
        String sourceLang = setting.getSourceLangCode();
        String targetLang = setting.getTargetLangCode();
        SmartLog.i(TAG, "translate sourceLanguage: " + sourceLang + " targetLanguage: " + targetLang);

        // Identical codes return the input without counting a hop, even when it is empty or longer
        // than 5000 chars.
        if (sourceLang.equalsIgnoreCase(targetLang)) {
            SmartLog.d(TAG, "translate sourceLanguage equals targetLanguage");
            return text;
        }

        Boolean isSourceChinese = LanguageCodeUtil.getZHSet().contains(sourceLang);
        Boolean isTargetChinese = LanguageCodeUtil.getZHSet().contains(targetLang);
        Boolean hasChinese = CHINESE_CODE.equalsIgnoreCase(sourceLang) || CHINESE_CODE.equalsIgnoreCase(targetLang);

        if (isSourceChinese && isTargetChinese) {
            synchronized (this) {
                String chineseText = routeSyncTranslate(text, sourceLang, CHINESE_CODE);
                SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                return routeSyncTranslate(chineseText, CHINESE_CODE, targetLang);
            }
        }

        if ((isSourceChinese || isTargetChinese) && hasChinese) {
            return routeSyncTranslate(text, sourceLang, targetLang);
        }

        if (ENGLISH_CODE.equalsIgnoreCase(sourceLang) || ENGLISH_CODE.equalsIgnoreCase(targetLang)) {
            return routeSyncTranslate(text, sourceLang, targetLang);
        } else {
            synchronized (this) {
                String englishText = routeSyncTranslate(text, sourceLang, ENGLISH_CODE);
                SmartLog.i(TAG, "translate to targetLanguage: " + targetLang);
                return routeSyncTranslate(englishText, ENGLISH_CODE, targetLang);
            }
        }
    }

    /**
     * Completes with null when the model is present or needs no fetch, and otherwise returns the
     * manager's download task; a failed existence check fails the task with its own MLException.
     */
    private Task downloadModelIfNeeded(final MLRemoteModel model, final MLModelDownloadStrategy strategy, final MLModelDownloadListener listener) {
        // "translate-en_en" is the name getModelName gives for "en", and this model is never
        // checked or downloaded.
        if (model.getModelName().equals("translate-en_en")) {
            return Tasks.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws MLException {
                    SmartLog
                        .d(TAG, "downloadModelIfNeed model " + model.getModelName() + " already download");
                    return null;
                }
            });
        } else {
            return this.modelManager.isModelExist(model).continueWithTask(new TaskContinuation() {
                @Override
                public Task then(Task task) throws MLException {
                    if (!task.isSuccessful()) {
                        throw (MLException) task.getException();
                    } else {
                        // A false result means the model is missing, so the manager downloads it
                        // with the given strategy and listener; true yields a background task that
                        // only logs.
                        return !(Boolean) task.getResult() ? modelManager.downloadModel(model, strategy, listener) : Tasks.callInBackground(new Callable<Void>() {
                            @Override
                            public Void call() throws MLException {
                                SmartLog.d(TAG,
                                    "downloadModelIfNeed model " + model.getModelName() + " already download");
                                return null;
                            }
                        });
                    }
                }
            });
        }
    }
}
