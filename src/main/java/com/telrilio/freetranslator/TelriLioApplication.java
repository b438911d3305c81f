/*
 * Application subclass whose unbindService swallows every exception, so unbinding a connection
 * that is not bound cannot crash the caller.
 */
package com.telrilio.freetranslator;

import android.content.ServiceConnection;

import base.BaseApplication;

public class TelriLioApplication extends BaseApplication {

    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            super.unbindService(conn);
        } catch (Exception ignored) {
        }
    }

}
