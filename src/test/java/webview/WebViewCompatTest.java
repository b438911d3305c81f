/*
 * Checks WebViewCompat against Robolectric's WebView: the package info returned is the very object
 * set as the current WebView package, and asking for multi-process mode throws
 * UnsupportedOperationException.
 */
package webview;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewCompatTest {

    @Test
    public void packageInfoIsTheDevicesWebViewPackage() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);

        // assertSame demands the same instance, not an equal copy.
        assertSame(webViewPackage, WebViewCompat.getWebViewPackageInfo());
    }

    @Test
    public void multiProcessQueryThrowsWhereTheWebViewDoesNotSupportIt() {
        // Robolectric's WebView carries no support-library glue, so it offers no features.
        assertThrows(UnsupportedOperationException.class, WebViewCompat::isMultiProcessEnabled);
    }
}
