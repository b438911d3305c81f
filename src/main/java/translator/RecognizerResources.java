package translator;

import com.google.speech.recognizer.ResourceManager;

/**
 * Simple {@link ResourceManager} used by {@link OfflineRecognizer}.
 */
public class RecognizerResources extends ResourceManager {
}
