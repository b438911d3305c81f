// Google offline speech recognizer's resources (native engine, not served): working replacement
// (see AbstractRecognizer). A model is usable when its dictation.config was read and its folder
// names an English language ("en-US"): the only model here is pocketsphinx's US English one.
package com.google.speech.recognizer;

import java.io.File;

public class ResourceManager {
    boolean usable;

    /** languages[0] is the model folder. */
    public void init(byte[] config, String[] languages) {
        usable = config.length > 0 && new File(languages[0]).getName().startsWith("en");
    }

    public void delete() {
        usable = false;
    }
}
