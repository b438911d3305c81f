package com.telrilio.freetranslator;

import java.util.Map;

/** Receives the OCR result map of TextRecognizer2. */
public interface ResultCallback {
    void accept(Map map);
}
