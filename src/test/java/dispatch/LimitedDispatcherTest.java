/*
 * Dispatches twenty blocking 20 ms tasks through a LimitedDispatcher that wraps
 * Dispatchers.Default with parallelism 2, and records the highest number running at once.
 */
package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;

public class LimitedDispatcherTest {

   @Test
   public void runsAllTasksNeverMoreThanParallelismAtOnce() throws Exception {
      LimitedDispatcher dispatcher = new LimitedDispatcher(Dispatchers.getDefault(), 2);
      AtomicInteger running = new AtomicInteger();
      AtomicInteger most = new AtomicInteger();
      CountDownLatch done = new CountDownLatch(20);

      for (int i = 0; i < 20; i++) {
         dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            // Each task raises the running count and folds it into the peak with max, so most ends
            // as the largest overlap seen.
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
               Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            running.decrementAndGet();
            done.countDown();
         });
      }

      assertTrue("all 20 tasks ran", done.await(10, TimeUnit.SECONDS));
      // Exactly 2 shows the cap is both reached and never passed.
      assertEquals(2, most.get());
   }
}
