/*
 * Tells a Flutter method call which translation models are downloaded on the device, through the
 * single shared INSTANCE. listDownloadedModels queries ML Kit's RemoteModelManager asynchronously
 * and answers the call once. On success it sends a list of language codes; on failure it sends a
 * viewError result carrying the exception message.
 */
package translate;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DownloadedModelLister {

    public static final DownloadedModelLister INSTANCE;

    private DownloadedModelLister() {
    }

    public void listDownloadedModels(MethodChannel.Result callback) {
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class)
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        this.onModelsLoaded((Set) result);
                    }

                    public void onModelsLoaded(Set models) {
                        // The list holds one entry per downloaded model, in the set's iteration
                        // order; an empty set gives an empty list.
                        List languages = new ArrayList<>(models.size());
                        for (TranslateRemoteModel model : (Set<TranslateRemoteModel>) models) {
                            languages.add(model.getLanguage());
                        }

                        callback.success(languages);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception err) {
                        callback.error("viewError", err.getLocalizedMessage(), null);
                    }
                });
    }

    static {
        INSTANCE = new DownloadedModelLister();
    }
}
