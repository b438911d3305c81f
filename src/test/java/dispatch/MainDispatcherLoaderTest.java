/*
 * Checks that MainDispatcherLoader's dispatcher queues work on Android's main Looper instead of
 * running it in the caller, and that it is a real dispatcher, not the missing-dispatcher
 * placeholder.
 */
package dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDispatcherLoaderTest {

   @Test
   public void mainDispatcherPostsToTheMainLooper() {
      MainCoroutineDispatcher main = MainDispatcherLoader.mainDispatcher;
      AtomicReference<Looper> ranOn = new AtomicReference<>();

      main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.set(Looper.myLooper()));
      assertNull("posted, not run in place", ranOn.get());
      // Robolectric's paused main looper runs the queued task only when idled here.
      shadowOf(Looper.getMainLooper()).idle();

      assertSame(Looper.getMainLooper(), ranOn.get());
      assertFalse(MainDispatchersKt.isMissingDispatcher(main));
   }
}
