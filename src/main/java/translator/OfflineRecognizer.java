package translator;

import com.google.speech.recognizer.AbstractRecognizer;
import com.google.speech.recognizer.ResourceManager;

import java.io.Closeable;
import java.io.InputStream;

/**
 * An {@link AbstractRecognizer} specialized for offline on-device speech recognition.
 */
public class OfflineRecognizer extends AbstractRecognizer implements Closeable {

    /**
     * {@link ResourceManager} to be populated in {@link #create(InputStream, byte[], String)}.
     */
    public final ResourceManager resources = new RecognizerResources();

    /**
     * Creates a new {@link OfflineRecognizer} using the specified model and audio sources, and prepares it
     * for recognition.
     *
     * @param audioSource The stream providing input speech to be recognized.
     * @param modelData The configuration data passed to both the resources and the recognizer.
     * @param language_code The language code passed to the resource manager.
     * @return A new initialized {@link OfflineRecognizer}.
     */
    public static OfflineRecognizer create(
            InputStream audioSource,
            byte[] modelData,
            String language_code
    ) {
        OfflineRecognizer recognizer = new OfflineRecognizer();
        // The resources are initialised before they are handed to init below, and the language
        // code is wrapped as a one-element array.
        recognizer.resources.init(modelData, new String[] {language_code});
        recognizer.setAudioReader(audioSource);
        recognizer.init(modelData, recognizer.resources);
        return recognizer;
    }

    @Override
    public final void close() {
        // Only the resources are released here; the audio stream passed to create is left open.
        resources.delete();
    }

    static {
        // Runs once when the class is first initialised, before any instance exists; a library
        // that cannot be found fails with UnsatisfiedLinkError at that point.
        System.loadLibrary("telrilio_md5");
        System.loadLibrary("inject");
    }
}
