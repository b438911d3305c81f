package dispatch;

import kotlinx.coroutines.internal.SystemPropsKt;

final class SystemProperties {

   // The named System property as a boolean, or defaultValue when it is not set
   static boolean systemProp(String name, boolean defaultValue) {
      return SystemPropsKt.systemProp(name, defaultValue);
   }

   private SystemProperties() {
   }
}
