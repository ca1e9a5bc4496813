/*
 * Schedules local notifications as delayed one-time WorkManager jobs and forwards taps on opened
 * notifications to native code. Each job carries an id, title and text, and all jobs share one
 * tag, so they can be cancelled together. A lazily created singleton does the work, and static
 * wrappers under the native-functions heading reach it. Channel creation and the enabled check
 * read the activity held by GF2Activity.activityRef, so they need that reference to be set when
 * they are called.
 */
package org.bradero.lib;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bradero.game.R;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class DwNotificationManager {
    /**
     * Set by whichever object is constructed first; later constructions leave it unchanged, so
     * Instance() and direct construction share the first object.
     */
    private static DwNotificationManager instance = null;
    private static String title = "";
    private static String text = "";
    /**
     * Scheduling and cancelling both rely on this value, so changing it would leave work that is
     * already enqueued under the old tag out of reach of cancellation.
     */
    private static String workTag = "DWNOTIF";

    DwNotificationManager() {
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Every Android context lookup in this class goes through the activity held by
     * GF2Activity.activityRef.
     */
    private static GF2Activity getActivity() {
        return GF2Activity.activityRef.get();
    }

    public static DwNotificationManager Instance() {
        if (instance == null) {
            instance = new DwNotificationManager();
        }
        return instance;
    }

    /**
     * The same id travels twice, as a string under dw_notif_id and as an int under
     * dw_notif_id_int. These are the key names that handleOpenedNotification later strips from an
     * opened intent.
     */
    public void scheduleLocalNotification(int id, String commandId, float delayInSeconds, String message, String title) {

        Data notifData = new Data.Builder()
                .putString("dw_notif_id", commandId)
                .putInt("dw_notif_id_int", id)
                .putString("dw_notif_title", title)
                .putString("dw_notif_text", message)
                .build();

        // The tag lets unscheduleAllLocalNotifications cancel every pending notification at once
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay((long) delayInSeconds, TimeUnit.SECONDS)
                .setInputData(notifData)
                .addTag(workTag)
                .build();
        // Each call enqueues a separate request rather than unique work, so scheduling the same id
        // twice leaves two pending jobs. Note that the delay cast above truncates, so 2.9 seconds
        // becomes 2.
        WorkManager.getInstance().enqueue(work);

        Log.d("DW", "NOTIFICATION: Enqueued");
    }

    public void unscheduleAllLocalNotifications() {
        Log.d("DW", "unscheduleAllLocalNotifications init");
        // Cancels every request carrying the shared tag, whether it is still waiting on its delay
        // or not.
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
        Log.d("DW", "unscheduleAllLocalNotifications end");
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel2() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the literal "default", and any notification meant for this channel
            // has to be posted with that same id.
            CharSequence name = getActivity().getString(R.string.notificantion_channel_general_name);
            String description = getActivity().getString(R.string.notificantion_channel_general_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // requireNonNull below turns a missing system service into a NullPointerException
            // instead of a silent skip.
            NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("default", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
    }

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(GF2Activity.activityRef.get()).areNotificationsEnabled();
    }

    /**
     * Only intents carrying dw_source count as notification opens. The extras are removed before
     * the native call, so handling the same intent a second time finds no dw_source and does not
     * fire again. notifId is null when the extra is absent.
     */
    public void handleOpenedNotification(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("dw_source")) {
                    String source = bundle.getString("dw_source");
                    String notifId = bundle.getString("dw_notif_id");
                    intent.removeExtra("dw_source");
                    intent.removeExtra("dw_notif_id");
                    intent.removeExtra("dw_notif_id_int");

                    nativeOnOpenNotification(source, notifId);
                }
            }
        }
    }

    /// NATIVE FUNCTIONS

    public static boolean areNotificationsEnabledStatic() {
        // The static wrappers below all create the singleton on first use and then delegate to it.
        return Instance().areNotificationsEnabled();
    }

    public static void unscheduleAllLocalNotificationsStatic() {
        Instance().unscheduleAllLocalNotifications();
    }

    public static void scheduleLocalNotificationStatic(int id, String commandId, float delayInSeconds, String message, String title) {
        Instance().scheduleLocalNotification(id, commandId, delayInSeconds, message, title);
    }

    public static boolean processOpeningNotificationStatic() {
        // Always reports false without inspecting any intent.
        return false;
    }

    /// NATIVE FUNCTIONS STUFF

    public static native void nativeOnOpenNotification(String source, String notifId);
}
