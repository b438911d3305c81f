/*
 * Source of the main coroutine dispatcher, chosen by the loader by highest getLoadPriority.
 * getName becomes the hint when createDispatcher throws.
 */
package dispatch;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;

public interface MainDispatcherFactory {

   MainCoroutineDispatcher createDispatcher(List factories) throws IllegalAccessException, InstantiationException,
         NoSuchMethodException, InvocationTargetException;

   int getLoadPriority();

   String getName();
}
