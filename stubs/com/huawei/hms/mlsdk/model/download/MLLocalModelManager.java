// Working replacement for Huawei ML Kit's MLLocalModelManager: a downloaded model is a folder
// named after it under the app's files dir. Making the folder is the download (the translation
// itself is done by Apertium), so it needs no network.
package com.huawei.hms.mlsdk.model.download;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;

import java.io.File;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class MLLocalModelManager {
    private final MLApplication application;

    private MLLocalModelManager(MLApplication application) {
        this.application = application;
    }

    /** The manager of this app's models (it keeps nothing but the app, so each call makes one). */
    public static MLLocalModelManager getInstance(MLApplication application) {
        return new MLLocalModelManager(application);
    }

    private File modelDir(MLRemoteModel model) {
        return new File(application.getAppContext().getFilesDir(), "hms_models/" + model.getModelName());
    }

    public Task<Boolean> isModelExist(final MLRemoteModel model) {
        return Tasks.callInBackground(() -> modelDir(model).isDirectory());
    }

    public Task<Void> downloadModel(final MLRemoteModel model, MLModelDownloadStrategy strategy, MLModelDownloadListener listener) {
        return Tasks.callInBackground(() -> {
            File dir = modelDir(model);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new MLException("Model download failed: " + model.getModelName(), 2);
            }
            return null;
        });
    }

    public Task<File> getRecentModelFile(final MLRemoteModel model) {
        return Tasks.callInBackground(() -> {
            File dir = getSyncRecentModelFile(model);
            if (dir == null) {
                throw new MLException("No Translate model in device", 2);
            }
            return dir;
        });
    }

    /** The model's folder, or null when it was not downloaded. */
    public File getSyncRecentModelFile(MLRemoteModel model) {
        File dir = modelDir(model);
        return dir.isDirectory() ? dir : null;
    }
}
