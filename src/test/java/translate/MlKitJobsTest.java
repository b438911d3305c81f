/*
 * Tests ML Kit channel calls named Class#method, each given the text and an options map: language
 * identification, translation, and the model manager's download, list and delete. Text calls are
 * awaited up to 30000 and model calls up to 5000.
 */
package translate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MlKitJobsTest {

    @Test
    public void identifiesLanguage() {
        AppHost host = AppHost.start();
        // A French sentence identified at confidence 0.5 must come back as the code fr.
        assertEquals("fr", host.call("LanguageIdentifier#processText", Map.of("text",
                "Je voudrais un café avec du lait, s'il vous plaît.", "options", Map.of("confidence", 0.5))).await(30000));
    }

    @Test
    public void translatesOrFailsOnMissingPair() {
        AppHost host = AppHost.start();
        assertEquals("buenos días", host.call("LanguageTranslator#processText",
                Map.of("text", "good morning", "options", Map.of("source", "en", "target", "es"))).await(30000));
        // With no en-ja pair the call fails with code translateError.
        AppHost.Reply missing = host.call("LanguageTranslator#processText",
                Map.of("text", "good morning", "options", Map.of("source", "en", "target", "ja")));
        missing.await(30000);
        assertEquals("translateError", missing.code);
    }

    @Test
    public void downloadsListsAndDeletesModel() {
        AppHost host = AppHost.start();
        assertEquals("es", host.call("ModelManager#downloadModel", Map.of("model", "es")).await(5000));
        assertTrue(((List) host.call("ModelManager#viewModels", null).await(5000)).contains("es"));
        // Deleting answers the string Deleted, after which viewModels no longer lists es.
        assertEquals("Deleted", host.call("ModelManager#deleteModel", Map.of("model", "es")).await(5000));
        assertFalse(((List) host.call("ModelManager#viewModels", null).await(5000)).contains("es"));
    }
}
