// Plain stand-in for ML Kit's LanguageIdentification entry point (not served): makes a
// LanguageIdentifier.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {
    public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
        return new LanguageIdentifier(options);
    }
}
