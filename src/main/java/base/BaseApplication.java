package base;

import android.app.Application;

/**
 * The application base that TelriLioApplication extends.
 */
public class BaseApplication extends Application {
}
