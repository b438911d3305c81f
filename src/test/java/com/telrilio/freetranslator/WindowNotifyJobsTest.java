/*
 * Each test starts a host, sends channel calls built with SpeechOutJobsTest.args, and reads the
 * effect from Robolectric shadows (toasts, settings, the window manager, LocationManager) or from
 * UMConfigure's static sChannel. Static state such as ShadowSettings' overlay flag and sChannel is
 * set inside the test before the call that reads it.
 */
package com.telrilio.freetranslator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import host.AppHost;

import static com.telrilio.freetranslator.SpeechOutJobsTest.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NotifyLocal, copyTranslation, the floating window and its permission, location, Umeng. */
@RunWith(RobolectricTestRunner.class)
public class WindowNotifyJobsTest {
    private static final long T = 10000;

    @Test
    public void notifyOnlyInBackgroundAndCopy() {
        AppHost host = AppHost.start();
        // Pausing the activity puts the app in the background, where NotifyLocal shows a toast of
        // subtitle and body joined by a newline; the title is left out.
        host.controller.pause();
        assertEquals(true, host.call("NotifyLocal", args("title", "T", "subtitle", "S", "body", "B")).await(T));
        assertEquals("S\nB", ShadowToast.getTextOfLatestToast());
        host.controller.resume();
        assertEquals(true, host.call("NotifyLocal", args("title", "T", "subtitle", "S", "body", "B")).await(T));
        // Still one toast: the call made in the foreground answers true but shows nothing.
        assertEquals(1, ShadowToast.shownToastCount());

        // copyTranslation is static and sends copyTransString with the text to the other side of
        // the channel, where awaitCall captures it.
        TranslatorPlugin.copyTranslation("hola");
        assertEquals("hola", host.awaitCall("copyTransString", T).arguments);
    }

    @Test
    public void overlayWindowAndPermission() {
        AppHost host = AppHost.start();
        assertEquals(false, host.call("checkwindowspermiss", null).await(T));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, host.call("checkwindowspermiss", null).await(T));

        // The permission screen is opened for result with this app's package URI and request code
        // 200.
        assertEquals(true, host.call("gotowindowpermiss", null).await(T));
        ShadowActivity.IntentForResult asked = shadowOf(host.activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:com.telrilio.freetranslator", asked.intent.getDataString());
        assertEquals(200, asked.requestCode);

        ShadowWindowManagerImpl windows = Shadow.extract(host.activity().getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // A second open while the window is up adds no second view.
        host.call("openthebackwindow", null).await(T);
        host.call("openthebackwindow", null).await(T);
        assertEquals(before + 1, windows.getViews().size());
        // The overlay is the first view added after the count was taken.
        View overlay = windows.getViews().get(before);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        // Measured as the window measures WRAP_CONTENT: it must not be 0 x 0, or nothing shows.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // The window is expected to wrap to 120 x 48 dp; at density 1.0 that is 120 x 48 px, at
        // 2.0 it is 240 x 96.
        float density = host.activity().getResources().getDisplayMetrics().density;
        assertEquals(Math.round(120 * density), overlay.getMeasuredWidth());
        assertEquals(Math.round(48 * density), overlay.getMeasuredHeight());
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(overlay.getMeasuredWidth(), overlay.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // Laying out and drawing into a bitmap shows the view paints; pixel (10, 10) must be
        // colorPrimary, not transparent.
        assertEquals(host.activity().getColor(R.color.colorPrimary), drawn.getPixel(10, 10));
        host.call("closethebackwindow", null).await(T);
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void locationAndUmeng() {
        AppHost host = AppHost.start();
        LocationManager location = (LocationManager) host.activity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, host.call("isOpenLocation", null).await(T));
        // Network location alone is enough for true; GPS stays off.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, host.call("isOpenLocation", null).await(T));

        // sChannel is static and outlives single tests, so it is cleared first.
        UMConfigure.sChannel = "";
        assertEquals(true, host.call("umengcount", args("address", "store1")).await(T));
        assertEquals("store1", UMConfigure.sChannel);
        assertEquals(true, host.call("umengcount", args("address", "store2")).await(T));
        // A second umengcount answers true but keeps the first channel.
        assertEquals("store1", UMConfigure.sChannel);
    }
}
