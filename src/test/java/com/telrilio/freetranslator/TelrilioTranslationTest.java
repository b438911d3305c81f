/*
 * Tests the TelrilioTranslation channel call, whose reply is a map holding the translation, the
 * source text and both language codes. The expected Spanish comes from calling Apertium.translate
 * directly, so the app's answer must match whatever the installed en-es pair produces.
 */
package com.telrilio.freetranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apertium.Apertium;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TelrilioTranslationTest {

    /**
     * Keys are spelled as the call reads them, including tarlanguage for the target.
     */
    private static Map<String, Object> args(String from, String to, String text) {
        Map<String, Object> args = new HashMap<>();
        args.put("sourcelanguage", from);
        args.put("tarlanguage", to);
        args.put("text", text);
        return args;
    }

    @Test
    public void translatesDetectsAndRefusesUnsupportedPairs() throws Exception {
        AppHost host = AppHost.start();
        // Throws IOException, failing the test, when apertium or its en-es pair is absent.
        String spanish = Apertium.translate("good morning", "en", "es");

        Map<?, ?> map = (Map<?, ?>) host.call("TelrilioTranslation", args("en", "es", "good morning")).await(30000);
        assertEquals(spanish, map.get("translate"));
        assertEquals("good morning", map.get("sourcetext"));
        assertEquals("en", map.get("sourcelanguage"));
        assertEquals("es", map.get("tarlanguage"));

        // "auto": the answer names the detected source language.
        map = (Map<?, ?>) host.call("TelrilioTranslation", args("auto", "es", "good morning")).await(30000);
        assertEquals(spanish, map.get("translate"));
        assertEquals("en", map.get("sourcelanguage"));

        // The en-ja request ends as an error with code textRecognizerError and a message; the
        // value await returns is ignored here.
        AppHost.Reply reply = host.call("TelrilioTranslation", args("en", "ja", "good morning"));
        reply.await(30000);
        assertEquals("error", reply.kind);
        assertEquals("textRecognizerError", reply.code);
        assertNotNull(reply.message);
        host.stop();
    }
}
