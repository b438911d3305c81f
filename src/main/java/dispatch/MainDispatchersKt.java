/*
 * Handles errors in creating the main dispatcher. A factory failure or a missing factory becomes a
 * DispatchError placeholder when debugEnabled is set, and a rethrown exception otherwise.
 * isMissingDispatcher recognises the placeholder through a dispatcher's immediate variant.
 */
package dispatch;

import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlin.KotlinNothingValueException;

public abstract class MainDispatchersKt {
   private static final boolean debugEnabled;

   // Bit 0 of the mask drops the cause, bit 1 drops the hint
   static DispatchError createDispatchErrorDefault(Throwable cause, String hintOnError, int mask, Object ignored) {
      if ((mask & 1) != 0) {
         cause = null;
      }

      if ((mask & 2) != 0) {
         hintOnError = null;
      }

      return createDispatchError(cause, hintOnError);
   }

   public static final Void missingMainDispatcherError() {
      throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
   }

   public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List factories) {
      MainCoroutineDispatcher dispatcher;
      try {
         dispatcher = factory.createDispatcher(factories);
      } catch (Throwable e) {
         // The factory's name travels with the cause as the hint, whether the call ends in a
         // placeholder or a rethrow.
         dispatcher = createDispatchError(e, factory.getName());
      }

      return dispatcher;
   }

   // Returns a placeholder dispatcher in debug mode, otherwise throws the cause or the missing-module error
   static final DispatchError createDispatchError(Throwable cause, String hintOnError) {
      try {
         if (debugEnabled) {
            return new DispatchError(cause, hintOnError);
         }
         // With debugging off the outcome is always an exception: the original cause if there is
         // one, otherwise the missing-module error.
         if (cause != null) {
            throw cause;
         }
         missingMainDispatcherError();
         throw new KotlinNothingValueException();
      } catch (Throwable thrown) {
         // The catch also traps the exceptions thrown just above it. sneakyThrow lets checked
         // causes leave without a throws clause, so this path never returns normally.
         throw sneakyThrow(thrown);
      }
   }

   public static final boolean isMissingDispatcher(MainCoroutineDispatcher dispatcher) {
      return dispatcher.getImmediate() instanceof DispatchError;
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      debugEnabled = false;
   }
}
