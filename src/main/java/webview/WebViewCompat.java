/*
 * Queries the installed WebView. Its package info comes from a public API on Android O and later
 * and by reflection on older releases. Whether multi-process mode is on comes from the WebView
 * provider's statics, once the feature check passes.
 */
package webview;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import webkit.OreoWebViewApi;
import webkit.WebViewFactoryProvider;
import webkit.WebViewFeature;
import webkit.WebViewGlue;

public abstract class WebViewCompat {

    private static final Uri WILDCARD_URI = Uri.parse("*");
    private static final Uri EMPTY_URI = Uri.parse("");

  public static PackageInfo getWebViewPackageInfo() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return OreoWebViewApi.currentWebViewPackage();
    } else {
      try {
        // On older releases the static android.webkit.WebViewFactory.getLoadedPackageInfo is
        // looked up by name. Any reflection failure yields null instead of an exception.
        return loadPackageInfoReflectively();
      } catch (ClassNotFoundException
          | IllegalAccessException
          | InvocationTargetException
          | NoSuchMethodException ignore) {
        return null;
      }
    }
  }

  private static WebViewFactoryProvider getWebViewProvider() {
    return WebViewGlue.getFactory();
  }

  private static PackageInfo loadPackageInfoReflectively()
      throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
          InvocationTargetException {
    Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
    Method getLoadedPackageInfoMethod = webViewFactoryClass.getMethod("getLoadedPackageInfo");
    return (PackageInfo) getLoadedPackageInfoMethod.invoke(null);
  }

  public static boolean isMultiProcessEnabled() {
      if (WebViewFeature.MULTI_PROCESS.isSupportedByWebView()) {
          return getWebViewProvider().getStatics().isMultiProcessEnabled();
      }

      // An unsupported WebView raises WebViewFeature's UnsupportedOperationException rather than
      // returning false.
      throw WebViewFeature.getUnsupportedOperationException();
  }
}
