/*
 * Robolectric tests for MLLocalTranslator. Each test builds a translator for a language pair,
 * prepares its model where needed, and compares the async and sync results with Apertium's own
 * output for the same text. The tests cover a direct pair, a pair pivoted through English, empty
 * text, an unprepared model, and whether failed translations leave activeTaskCount at zero.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apertium.Apertium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MLLocalTranslatorTest {

    private static MLLocalTranslator translator(String from, String to) {
        MLLocalTranslateSetting setting = new MLLocalTranslateSetting.Factory()
                .setSourceLangCode(from).setTargetLangCode(to).create();
        return MLLocalTranslator.getInstance(MLApplication.getInstance(), setting);
    }

    /**
     * Polls every 10 ms for up to 3000 rounds, about 30 seconds, then fails the test if the task
     * has still not completed. It returns the same task so callers can go straight on to
     * isSuccessful or getResult.
     */
    private static Task done(Task task) throws InterruptedException {
        for (int i = 0; i < 3000 && !task.isComplete(); i++) {
            Thread.sleep(10);
        }
        assertTrue("task finished", task.isComplete());
        return task;
    }

    /**
     * Returns the error code of the MLException that syncTranslate throws. fail throws an
     * AssertionError, so the final return is never reached.
     */
    private static int syncErrCode(MLLocalTranslator translator, String text) {
        try {
            translator.syncTranslate(text);
            fail("expected MLException");
        } catch (MLException e) {
            return e.getErrCode();
        }
        return -1;
    }

    @Test
    public void translatesAfterPreparedModelAsyncAndSync() throws Exception {
        MLLocalTranslator translator = translator("en", "es");
        assertTrue(done(translator.preparedModel()).isSuccessful());
        String expected = Apertium.translate("good morning", "en", "es");
        assertEquals(expected, done(translator.asyncTranslate("good morning")).getResult());
        assertEquals(expected, translator.syncTranslate("good morning"));
        // Empty text is refused with code 5 on both paths.
        assertEquals(5, ((MLException) done(translator.asyncTranslate("")).getException()).getErrCode());
        assertEquals(5, syncErrCode(translator, ""));
        translator.stop();
    }

    @Test
    public void pairWithoutEnglishPivotsThroughEnglish() throws Exception {
        MLLocalTranslator translator = translator("ca", "es");
        assertTrue(done(translator.preparedModel()).isSuccessful());
        // The expected pivot result is built the same way: Catalan to English, then that English
        // to Spanish.
        String expected = Apertium.translate(Apertium.translate("Bon dia", "ca", "en"), "en", "es");
        assertEquals(expected, done(translator.asyncTranslate("Bon dia")).getResult());
        assertEquals(expected, translator.syncTranslate("Bon dia"));
        translator.stop();
    }

    @Test
    public void missingModelFails() throws Exception {
        MLLocalTranslator translator = translator("en", "es");
        Task task = done(translator.asyncTranslate("good morning"));
        assertFalse(task.isSuccessful());
        // Without preparedModel the async path reports code 2, while the sync path reports 5, the
        // same code as empty text.
        assertEquals(2, ((MLException) task.getException()).getErrCode());
        assertEquals(5, syncErrCode(translator, "good morning"));
        translator.stop();
    }

    @Test
    public void failedStepsLeaveNoTranslationCounted() throws Exception {
        // ca to es fails at its first hop, to English; zh-HK to en at its second leg, from "zh".
        MLLocalTranslator pivot = translator("ca", "es");
        assertFalse(done(pivot.asyncTranslate("Bon dia")).isSuccessful());
        // activeTaskCount must be back to zero after a failed hop, so a failure partway through a
        // pivot does not stay counted.
        assertEquals(0, pivot.activeTaskCount.get());
        MLLocalTranslator chinese = translator("zh-HK", "en");
        assertFalse(done(chinese.asyncTranslate("早晨")).isSuccessful());
        assertEquals(0, chinese.activeTaskCount.get());
        assertEquals(5, syncErrCode(chinese, "早晨"));
        assertEquals(0, chinese.activeTaskCount.get());
        pivot.stop();
        chinese.stop();
    }
}
