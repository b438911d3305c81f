package dispatch;

import java.util.List;

/**
 * Finds the MainDispatcherFactory classes by reading the META-INF/services files directly, which
 * is kotlinx's fast loader, instead of going through ServiceLoader.
 */
final class FastServiceLoader {

   static final FastServiceLoader INSTANCE = new FastServiceLoader();

   List loadServices() {
      return kotlinx.coroutines.internal.FastServiceLoader.INSTANCE.loadProviders$kotlinx_coroutines_core(
            MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader());
   }

   private FastServiceLoader() {
   }
}
