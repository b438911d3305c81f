/*
 * Deletes the downloaded translation model for one language when a Flutter method call asks,
 * through the shared INSTANCE. The language tag is mapped to an ML Kit language code and the model
 * is removed through RemoteModelManager. The call is answered once, with "Deleted" or with a
 * deleteError result.
 */
package translate;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import io.flutter.plugin.common.MethodChannel;

public class ModelDeleter {

    public static final ModelDeleter INSTANCE;

    private ModelDeleter() {
    }

    public void deleteModel(String lang, MethodChannel.Result callback) {
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(TranslateLanguage.fromLanguageTag(lang)).build();
        RemoteModelManager.getInstance().deleteDownloadedModel(model).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                // The task's Void result carries nothing; only completion matters.
                this.onDeleted((Void) result);
            }

            public void onDeleted(Void it) {
                callback.success("Deleted");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception err) {
                callback.error("deleteError", err.getLocalizedMessage(), null);
            }
        });
    }

    static {
        INSTANCE = new ModelDeleter();
    }
}
