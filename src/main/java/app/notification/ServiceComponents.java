/*
 * Prepares notification support for background work. The constructor reads the accent color, gets
 * a NotificationManagerCompat and, on Android 8.0 and later, registers a minimum-importance
 * channel. buildErrorNotification then returns a builder on that channel whose retry action
 * restarts ShortService's list task for the given user. The caller still has to post the
 * notification.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.core.background.ShortService;

public class ServiceComponents {
    public Context context;
    public NotificationManagerCompat notificationManager;
    public int accentColor;

    public ServiceComponents(Context mContext) {
        context = mContext;
        accentColor = ContextCompat.getColor(mContext, R.color.colorPrimary);
        notificationManager = NotificationManagerCompat.from(mContext);
        // Channels exist only from API 26, so older versions skip this step, and there the channel
        // id set on the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Sh-ort notifications", "Sh-ort background notifications", NotificationManager.IMPORTANCE_MIN);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists updates its name instead of
                    // adding another, so each construction can repeat this call.
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    /**
     * Builds the list-error notification. The retry action carries user as the user extra for
     * ShortService.
     */
    public final NotificationCompat.Builder buildErrorNotification(String user) {
        String actionTitle = this.context.getString(R.string.notification_list_error_action);

        // Retry action that reruns the background list task for this user
        Intent intent = new Intent(context, ShortService.class);
        intent.setAction("it.mirko.sh_ort.core.background.action.LIST_BG");
        intent.putExtra("it.mirko.sh_ort.core.background.extra.USER", user);
        // The action wraps a service PendingIntent, so tapping it delivers the intent to
        // ShortService with the action and user extra set above.
        NotificationCompat.Action retryAction = new NotificationCompat.Action(R.drawable.ic_try_again, actionTitle, PendingIntent.getService(this.context, 0, intent, 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Sh-ort notifications");
        builder.setSmallIcon(R.drawable.ic_stat_main);
        // Not ongoing, so the user can dismiss it.
        builder.setOngoing(false);
        builder.setColor(accentColor);
        builder.setContentTitle(this.context.getString(R.string.notification_list_error_title));
        builder.setContentText(this.context.getText(R.string.notification_list_error_detail));
        builder.addAction(retryAction);
        builder.setChannelId("Sh-ort notifications");
        return builder;
    }
}
