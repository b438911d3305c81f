/*
 * Downloads the translation model for one language when a Flutter method call asks, through the
 * shared INSTANCE. The tag is mapped to an ML Kit language code, and RemoteModelManager downloads
 * the model asynchronously. The call is answered once: with the code on success, or with a
 * downloadError result holding the exception message.
 */
package translate;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import io.flutter.plugin.common.MethodChannel;

public class ModelDownloader {

    public static final ModelDownloader INSTANCE;

    public void downloadModel(String lang, MethodChannel.Result callback) {

        String languageCode = TranslateLanguage.fromLanguageTag(lang);
        // No conditions are set on the builder.
        DownloadConditions conditions = new DownloadConditions.Builder().build();
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(languageCode).build();
        RemoteModelManager.getInstance().download(model, conditions).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                this.onDownloaded((Void) result);
            }

            public void onDownloaded(Void it) {
                // The answer is the resolved ML Kit code, not the tag the caller sent.
                callback.success(languageCode);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception err) {
                callback.error("downloadError", err.getLocalizedMessage(), null);
            }
        });
    }

    private ModelDownloader() {
    }

    static {
        INSTANCE = new ModelDownloader();
    }
}
