package dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Stands in for the main dispatcher when none could be made. Any dispatch throws the
 * missing-module error, or the cause the factory failed with.
 */
final class DispatchError extends MainCoroutineDispatcher {

   private final Throwable cause;
   private final String hintOnError;

   DispatchError(Throwable cause, String hintOnError) {
      this.cause = cause;
      this.hintOnError = hintOnError;
   }

   @Override
   public MainCoroutineDispatcher getImmediate() {
      return this;
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      if (cause == null) {
         MainDispatchersKt.missingMainDispatcherError();
      }
      throw new IllegalStateException("Module with the Main dispatcher had failed to initialize"
            + (hintOnError != null ? ". " + hintOnError : ""), cause);
   }
}
