/*
 * Shows a long toast with a message, using a custom tappable view on Android versions before R.
 * Tapping that view opens MainActivity and cancels the notification with the given id.
 */
package translator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telrilio.freetranslator.MainActivity;

public abstract class ToastHelper {
    /**
     * Cancels the notification only after the activity start has been requested.
     */
    private static void openAppAndDismiss(Context context,int id) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //通知
        manager.cancel(id);
    }

    public static void showToast(int id,View view, String msg) {
        // Skips the toast when the view is null or already attached to a parent, because a toast
        // cannot show a view that is already in a hierarchy.
        if (view != null && view.getParent() == null) {
            showPersistentToast(id,view,msg);
        }
    }

    private static void showPersistentToast(int id,View view, String msg) {
        try {

            // From Android R on, only a plain text toast is shown, and the passed view and its tap
            // action are not used.
            if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
                  android.widget.Toast.makeText(view.getContext(), msg, android.widget.Toast.LENGTH_LONG).show();
            } else {
                // The empty text does not matter here, because setView replaces the toast's
                // content with the caller's view.
                Toast toast = android.widget.Toast.makeText(view.getContext(), "", android.widget.Toast.LENGTH_LONG);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openAppAndDismiss(v.getContext(),id);
                    }
                });
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
