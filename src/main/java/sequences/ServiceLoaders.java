package sequences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Turns what a ServiceLoader finds into a list. */
public final class ServiceLoaders {

   // Loads every service the iterator finds, in the order found
   public static List collect(Iterator iterator) {
      List services = new ArrayList();
      while (iterator.hasNext()) {
         services.add(iterator.next());
      }
      return services;
   }

   // A read-only list. The found order is kept: callers pick by priority themselves, and on equal
   // priorities the first found wins.
   public static List filterAndSort(List services) {
      return Collections.unmodifiableList(services);
   }

   private ServiceLoaders() {
   }
}
