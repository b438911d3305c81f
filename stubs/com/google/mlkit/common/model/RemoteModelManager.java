// Working replacement for ML Kit's RemoteModelManager (not served): a translation model is a folder
// named by its language in the app's files dir; download makes it, delete removes it.
package com.google.mlkit.common.model;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    private static File folder(String language) {
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "mlkit-models"), language);
    }

    public <T extends TranslateRemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        return Tasks.call(ForkJoinPool.commonPool(), () -> {
            Set<T> models = new HashSet<>();
            File[] folders = folder("").listFiles(File::isDirectory);
            for (File model : folders == null ? new File[0] : folders) {
                models.add(type.cast(new TranslateRemoteModel.Builder(model.getName()).build()));
            }
            return models;
        });
    }

    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        // This stub ignores the conditions and only makes an empty folder, unlike ML Kit, which
        // fetches the model's data from the network under those conditions.
        return Tasks.call(ForkJoinPool.commonPool(), () -> {
            File folder = folder(model.getLanguage());
            if (!folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("Cannot make model folder " + folder);
            }
            return null;
        });
    }

    public Task<Void> deleteDownloadedModel(TranslateRemoteModel model) {
        return Tasks.call(ForkJoinPool.commonPool(), () -> {
            File folder = folder(model.getLanguage());
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
            folder.delete();
            return null;
        });
    }
}
