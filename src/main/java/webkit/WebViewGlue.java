/*
 * Lazily creates one WebViewFactoryProvider per process from the WebView package's class loader.
 * getFactory builds it on the first call under the class lock and returns that same instance
 * afterwards. When the glue class is absent, the provider gets a null handler. Any other
 * reflection failure is rethrown unchecked.
 */
package webkit;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

/** Reaches the support-library glue inside the device's WebView package. */
public final class WebViewGlue {

    private static final String GLUE_CLASS = "org.chromium.support_lib_glue.SupportLibReflectionUtil";

    private static WebViewFactoryProvider factory;

    public static synchronized WebViewFactoryProvider getFactory() {
        if (factory == null) {
            factory = createFactory();
        }
        return factory;
    }

    private static WebViewFactoryProvider createFactory() {
        ClassLoader loader = WebView.getWebViewClassLoader();
        try {
            // Passing false loads the class without running its static initializer, and
            // invoke(null) calls the static factory method.
            Object glue = Class.forName(GLUE_CLASS, false, loader)
                    .getDeclaredMethod("createWebViewProviderFactory").invoke(null);
            return new WebViewFactoryProvider((InvocationHandler) glue, loader);
        } catch (ClassNotFoundException e) {
            // A WebView without the glue supports no features.
            return new WebViewFactoryProvider(null, loader);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private WebViewGlue() {
    }
}
