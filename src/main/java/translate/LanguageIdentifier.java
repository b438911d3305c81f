package translate;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class LanguageIdentifier {

    public static final LanguageIdentifier INSTANCE;

    private LanguageIdentifier() {
    }

    /**
     * Reports the language code of the text, "und" when no language reaches the "confidence"
     * option (0.5 when absent), or error code "identifyError" with the localized message.
     */
    public void processText(String text, Map options, MethodChannel.Result callback) {
        LanguageIdentificationOptions.Builder builder = new LanguageIdentificationOptions.Builder();
        if (options != null && options.get("confidence") != null) {
            builder.setConfidenceThreshold(((Number) options.get("confidence")).floatValue());
        }
        LanguageIdentification.getClient(builder.build()).identifyLanguage(text).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                callback.success(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception err) {
                callback.error("identifyError", err.getLocalizedMessage(), null);
            }
        });
    }

    static {
        INSTANCE = new LanguageIdentifier();
    }
}
