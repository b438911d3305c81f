/*
 * Starts the app through AppHost and checks the channel's answers: a known call's value,
 * notImplemented for an unknown method name, and a Boolean from isOpenLocation. The application
 * holds exactly one registered receiver while the host runs and none after host.stop.
 */
package com.telrilio.freetranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the activity wires the channel, answers calls, and onDestroy releases the plugin. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void channelAnswersUntilDestroyed() {
        AppHost host = AppHost.start();
        assertEquals(true, host.call("removeTanslationcount", null).value);
        assertEquals("notImplemented", host.call("noSuchMethod", null).kind);
        assertTrue(host.call("isOpenLocation", null).value instanceof Boolean);
        ShadowApplication app = shadowOf(host.activity().getApplication());
        assertEquals(1, app.getRegisteredReceivers().size());
        host.stop();
        // TranslatorPlugin.release unregisters the audio route receiver.
        assertEquals(0, app.getRegisteredReceivers().size());
    }
}
