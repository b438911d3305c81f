package webkit;

import java.lang.reflect.InvocationHandler;

/**
 * The WebView package's provider factory, called through its boundary interfaces. With no glue
 * (null) it offers no features.
 */
public final class WebViewFactoryProvider {

    private static final String BOUNDARY = "org.chromium.support_lib_boundary.";

    private final InvocationHandler glue;
    private final ClassLoader loader;

    WebViewFactoryProvider(InvocationHandler glue, ClassLoader loader) {
        this.glue = glue;
        this.loader = loader;
    }

    String[] getWebkitFeatures() {
        if (glue == null) {
            return new String[0];
        }
        return (String[]) call(glue, "WebViewProviderFactoryBoundaryInterface", "getSupportedFeatures");
    }

    public Statics getStatics() {
        if (glue == null) {
            throw WebViewFeature.getUnsupportedOperationException();
        }
        InvocationHandler statics =
                (InvocationHandler) call(glue, "WebViewProviderFactoryBoundaryInterface", "getStatics");
        return () -> (Boolean) call(statics, "StaticsBoundaryInterface", "isMultiProcessEnabled");
    }

    // The glue finds its own method by the boundary method's class and name
    private Object call(InvocationHandler handler, String boundaryInterface, String method) {
        try {
            return handler.invoke(null,
                    Class.forName(BOUNDARY + boundaryInterface, false, loader).getMethod(method), null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public interface Statics {
        boolean isMultiProcessEnabled();
    }
}
