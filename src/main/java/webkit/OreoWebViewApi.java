package webkit;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

/** WebView calls that are public API from O. */
public final class OreoWebViewApi {

    // The WebView package the device currently uses, or null when there is none
    public static PackageInfo currentWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }

    private OreoWebViewApi() {
    }
}
