package com.telrilio.freetranslator;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import translator.AppLog;

/**
 * The small window over other apps (R.layout.backtransview). It needs the overlay permission that
 * checkwindowspermiss / gotowindowpermiss look after.
 */
public class FloatingWindow {

    private static View view;
    private static WindowManager windowManager;

    /** Adds the window; while it is shown, further calls do nothing. */
    public static void show(Context context) {
        if (view != null) {
            return;
        }
        AppLog.log("TAG", "打开悬浮窗");
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        view = LayoutInflater.from(context).inflate(R.layout.backtransview, null);
        windowManager.addView(view, params);
    }

    /** Removes the window if it is shown. */
    public static void hide() {
        if (view == null) {
            return;
        }
        AppLog.log("TAG", "关闭悬浮窗");
        windowManager.removeView(view);
        view = null;
    }
}
