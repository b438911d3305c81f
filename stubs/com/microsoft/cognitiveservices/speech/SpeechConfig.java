// Stand-in for the Microsoft Speech SDK's SpeechConfig (plain: holds the settings SpeechRecognizer reads).
package com.microsoft.cognitiveservices.speech;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores settings only; setServiceProperty ignores the channel the SDK uses to send properties to
 * the service.
 */
public final class SpeechConfig {
    private final String subscriptionKey;
    private final String region;
    private String speechRecognitionLanguage = "en-US";
    private final Map<String, String> serviceProperties = new HashMap<>();

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechConfig(subscriptionKey, region);
    }

    public void setSpeechRecognitionLanguage(String value) {
        speechRecognitionLanguage = value;
    }

    public String getSpeechRecognitionLanguage() {
        return speechRecognitionLanguage;
    }

    public void setServiceProperty(String name, String value, ServicePropertyChannel channel) {
        serviceProperties.put(name, value);
    }
}
