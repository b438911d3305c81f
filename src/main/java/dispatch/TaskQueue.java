package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * LimitedDispatcher's queue of waiting tasks: kotlinx's lock-free task queue, polled by several
 * workers at once unless singleConsumer.
 */
final class TaskQueue extends LockFreeTaskQueue<Runnable> {

   TaskQueue(boolean singleConsumer) {
      super(singleConsumer);
   }

   void add(Runnable task) {
      addLast(task);
   }

   // Null when the queue is empty
   Runnable poll() {
      return removeFirstOrNull();
   }

   int size() {
      return getSize();
   }
}
