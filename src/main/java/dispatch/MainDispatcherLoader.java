/*
 * Builds the process-wide main coroutine dispatcher once, during class initialization. It gathers
 * MainDispatcherFactory implementations through a service loader, picks the one with the highest
 * load priority, and asks it to create the dispatcher from the full factory list. A missing
 * factory, a null result or a thrown error all go through MainDispatchersKt's error path.
 */
package dispatch;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import sequences.ServiceLoaders;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class MainDispatcherLoader {

   private static final boolean useFastServiceLoader;
   public static final MainDispatcherLoader INSTANCE;
   public static final MainCoroutineDispatcher mainDispatcher;

   private final MainCoroutineDispatcher loadMainDispatcher() {
      try {
         List factories;
         if (useFastServiceLoader) {
            factories = FastServiceLoader.INSTANCE.loadServices();
         } else {
            // Factories are found by java.util.ServiceLoader with this interface's class loader,
            // then filtered and sorted by ServiceLoaders.
            factories = ServiceLoaders.filterAndSort(ServiceLoaders.collect(
                  ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
         }

         // Pick the factory with the highest load priority
         Iterator iterator = factories.iterator();
         Object best;
         if (!iterator.hasNext()) {
            best = null;
         } else {
            best = iterator.next();
            if (iterator.hasNext()) {
               int maxPriority = ((MainDispatcherFactory) best).getLoadPriority();

               do {
                  Object candidate = iterator.next();
                  int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
                  // The strict comparison keeps the earliest factory on ties: priorities 1, 3, 3
                  // select the second factory.
                  if (maxPriority < priority) {
                     best = candidate;
                     maxPriority = priority;
                  }
               } while (iterator.hasNext());
            }
         }

         MainDispatcherFactory factory = (MainDispatcherFactory) best;
         if (factory != null) {
            MainCoroutineDispatcher dispatcher = MainDispatchersKt.tryCreateDispatcher(factory, factories);
            if (dispatcher != null) {
               return dispatcher;
            }
         }
         // Mask 3 drops both cause and hint, so with debugging off this throws the missing-module
         // IllegalStateException. The catch below then sends it through the same error path, and
         // the exception fails class initialization.
         return MainDispatchersKt.createDispatchErrorDefault(null, null, 3, null);
      } catch (Throwable e) {
         return MainDispatchersKt.createDispatchErrorDefault(e, null, 2, null);
      }
   }

   private MainDispatcherLoader() {
   }

   static {
      useFastServiceLoader = false;
      INSTANCE = new MainDispatcherLoader();
      SystemProperties.systemProp("kotlinx.coroutines.fast.service.loader", true);
      mainDispatcher = INSTANCE.loadMainDispatcher();
   }
}
