package translate;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.TranslatorOptions;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class LanguageTranslator {

    public static final LanguageTranslator INSTANCE;

    private LanguageTranslator() {
    }

    /**
     * Translates the text from the "source" to the "target" language code of the options, or
     * reports error code "translateError" with the localized message.
     */
    public void processText(String text, Map options, MethodChannel.Result callback) {
        TranslatorOptions translatorOptions = new TranslatorOptions.Builder()
                .setSourceLanguage((String) options.get("source"))
                .setTargetLanguage((String) options.get("target"))
                .build();
        Translation.getClient(translatorOptions).translate(text).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                callback.success(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception err) {
                callback.error("translateError", err.getLocalizedMessage(), null);
            }
        });
    }

    static {
        INSTANCE = new LanguageTranslator();
    }
}
