/*
 * WorkManager worker that turns its input Data into one notification on the "default" channel. The
 * integer id keys both the PendingIntent and the notification, while the string id, title and text
 * come from the same Data. The tap intent carries source "local" and both ids back to GF2Activity.
 */
package org.bradero.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Posts the local notification that DwNotificationManager scheduled. A tap opens GF2Activity with
 * the dw_* extras that handleOpenedNotification reads.
 */
public class NotificationWorker extends Worker {
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Data data = getInputData();
        // A missing integer id falls back to 0, so any such work shares id 0 and the later
        // notification replaces the earlier one.
        int id = data.getInt("dw_notif_id_int", 0);
        Intent intent = new Intent(context, GF2Activity.class)
                .putExtra("dw_source", "local")
                .putExtra("dw_notif_id", data.getString("dw_notif_id"))
                .putExtra("dw_notif_id_int", id);
        // Using the id as request code keeps the PendingIntents of different notifications apart;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id, and a
        // mutability flag is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the channel that GF2ActivityTest expects onCreate to create;
        // on Android 8 and later a notification sent to a missing channel is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.getString("dw_notif_title"))
                .setContentText(data.getString("dw_notif_text"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
        return Result.success();
    }
}
