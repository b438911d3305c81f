package webkit;

import java.util.Arrays;

/** Features that the WebView package may offer, each under the name the glue lists it by. */
public enum WebViewFeature {
    MULTI_PROCESS("MULTI_PROCESS_QUERY");

    private final String glueName;

    WebViewFeature(String glueName) {
        this.glueName = glueName;
    }

    public boolean isSupportedByWebView() {
        return Arrays.asList(WebViewGlue.getFactory().getWebkitFeatures()).contains(glueName);
    }

    public static UnsupportedOperationException getUnsupportedOperationException() {
        return new UnsupportedOperationException("This method is not supported by the current version"
                + " of the framework and the current WebView APK");
    }
}
