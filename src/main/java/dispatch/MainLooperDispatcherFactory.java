package dispatch;

import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

/**
 * The app's main dispatcher: kotlinx-coroutines-android's dispatcher posting to a Handler on the
 * main looper. Listed in META-INF/services/dispatch.MainDispatcherFactory for MainDispatcherLoader.
 */
public final class MainLooperDispatcherFactory implements MainDispatcherFactory {

   private final AndroidDispatcherFactory android = new AndroidDispatcherFactory();

   @Override
   public MainCoroutineDispatcher createDispatcher(List factories) {
      return android.createDispatcher(factories);
   }

   @Override
   public int getLoadPriority() {
      return android.getLoadPriority();
   }

   @Override
   public String getName() {
      return android.hintOnError();
   }
}
