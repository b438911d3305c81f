/*
 * Caps how many tasks from one base coroutine dispatcher run at once. Every dispatched block goes
 * into a shared queue, and at most parallelism Worker runnables are submitted to the base
 * dispatcher to drain it. runningWorkers counts the worker slots in use: tryAcquireWorker raises
 * it under lock, and findTask lowers it under the same lock when it finds the queue empty. Delay
 * and timeout calls go to the base dispatcher when it implements Delay, and otherwise to the
 * library default.
 */
package dispatch;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {

   private final CoroutineDispatcher baseDispatcher;
   private final int parallelism;
   private final Delay delegate;
   private final TaskQueue queue;
   private final Object lock;
   /**
    * Number of workers holding a slot. It is read without the lock as a fast check and changed
    * only through runningWorkersUpdater.
    */
   private volatile int runningWorkers;

   private static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(
         LimitedDispatcher.class, "runningWorkers");

   public LimitedDispatcher(CoroutineDispatcher baseDispatcher, int parallelism) {
      this.baseDispatcher = baseDispatcher;
      this.parallelism = parallelism;
      Delay delegate = this.baseDispatcher instanceof Delay ? (Delay) this.baseDispatcher : null;
      this.delegate = delegate != null ? delegate : DefaultExecutorKt.getDefaultDelay();
      this.queue = new TaskQueue(false);
      this.lock = new Object();
   }

   public static final CoroutineDispatcher getBaseDispatcher(LimitedDispatcher dispatcher) {
      return dispatcher.baseDispatcher;
   }

   public static final Runnable pollTask(LimitedDispatcher dispatcher) {
      return dispatcher.findTask();
   }

   // Returns the next queued task, or releases this worker's slot when the queue is empty
   private final Runnable findTask() {
      while (true) {
         Runnable task;
         if ((task = this.queue.poll()) != null) {
            return task;
         }

         synchronized (this.lock) {
            AtomicIntegerFieldUpdater updater = runningWorkersUpdater;
            updater.decrementAndGet(this);
            // The size check after the decrement, under the lock, catches a task added after the
            // failed poll. That task's dispatch may have seen every slot taken and started no
            // worker, so this worker takes its slot back and loops instead of leaving the task
            // stranded.
            if (this.queue.size() == 0) {
               return null;
            }

            updater.incrementAndGet(this);
         }
      }
   }

   private final boolean tryAcquireWorker() {
      synchronized (this.lock) {
         AtomicIntegerFieldUpdater updater = runningWorkersUpdater;
         if (updater.get(this) < this.parallelism) {
            updater.incrementAndGet(this);
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public Object delay(long timeMillis, Continuation continuation) {
      return this.delegate.delay(timeMillis, continuation);
   }

   @Override
   public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation) {
      this.delegate.scheduleResumeAfterDelay(timeMillis, continuation);
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      this.queue.add(block);
      // The block is queued first, then a slot is claimed; the unlocked read skips the lock when
      // all slots are busy. Example with parallelism 2 and two workers running: the block just
      // waits in the queue, and a running worker's pollTask picks it up.
      if (runningWorkersUpdater.get(this) < this.parallelism && this.tryAcquireWorker()) {
         Runnable task = this.findTask();
         // Another worker may already have taken the block. findTask has then released the slot
         // again, so nothing is submitted.
         if (task == null) {
            return;
         }

         this.baseDispatcher.dispatch(this, new LimitedDispatcher.Worker(task));
      }

   }

   @Override
   public void dispatchYield(CoroutineContext context, Runnable block) {
      this.queue.add(block);
      if (runningWorkersUpdater.get(this) < this.parallelism && this.tryAcquireWorker()) {
         Runnable task = this.findTask();
         if (task == null) {
            return;
         }

         // Same as dispatch, but the worker goes through the base dispatcher's yield path.
         this.baseDispatcher.dispatchYield(this, new LimitedDispatcher.Worker(task));
      }

   }

   @Override
   public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
      return this.delegate.invokeOnTimeout(timeMillis, block, context);
   }

   private final class Worker implements Runnable {

      private Runnable task;

      public Worker(Runnable task) {
         this.task = task;
      }

      @Override
      public void run() {
         int fairnessCounter = 0;

          while (true) {
              try {
                  task.run();
              } catch (Throwable throwable) {
                  // A failing task is reported through the coroutine exception handler, so the
                  // worker keeps draining the queue.
                  CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, throwable);
              }

              Runnable nextTask = pollTask(LimitedDispatcher.this);
              if (nextTask == null) return;

              task = nextTask;
              fairnessCounter++;

              // After 16 tasks, hand the thread back to the base dispatcher if it asks for it
              if (fairnessCounter >= 16 && getBaseDispatcher(LimitedDispatcher.this).isDispatchNeeded(LimitedDispatcher.this)) {
                  // The worker resubmits itself while still holding its slot and the next task, so
                  // runningWorkers stays correct. Its counter starts again at zero when it runs.
                  getBaseDispatcher(LimitedDispatcher.this).dispatch(LimitedDispatcher.this, this);
                  return;
              }
          }
      }
   }
}
