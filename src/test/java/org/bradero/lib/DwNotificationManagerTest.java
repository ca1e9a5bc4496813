/*
 * Tests DwNotificationManager's static scheduling API end to end: a scheduled notification passes
 * through WorkManager, NotificationWorker runs on the Robolectric clock, and the result is read
 * back from the shadow NotificationManager together with the tap intent it carries. Timing is
 * driven by hand: awaitDelayedWork waits until WorkManager has or has not queued a delayed task on
 * the main looper, only then is the clock moved with idleFor, and posted polls for a notification
 * by id.
 */
package org.bradero.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

public class DwNotificationManagerTest extends AppTest {
    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private Notification posted(int id, long millis) throws InterruptedException {
        return poll(() -> notifications().getNotification(id), millis);
    }

    /** WorkManager schedules on its own thread; the clock may move only once it has. */
    private static void awaitDelayedWork(boolean pending) throws InterruptedException {
        // getNextScheduledTaskTime is zero when no delayed task is queued, so the lambda keeps
        // returning null until that matches the wanted state, e.g. pending true waits for a
        // non-zero time. The result is dropped, so after five seconds the test simply goes on.
        poll(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero() != pending ? true : null, 5000);
    }

    @Test
    public void scheduledNotificationIsPostedAfterTheWholeSecondsOfTheDelay() throws Exception {
        // No post may appear after 1.9 s, yet 0.1 s more (2.0 s in all) must produce it: the
        // 2.9-second delay counts as 2 whole seconds.
        DwNotificationManager.scheduleLocalNotificationStatic(7, "cmd7", 2.9f, "Your crops are ready", "Farm");
        awaitDelayedWork(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(posted(7, 300));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Notification notification = posted(7, 5000);
        assertEquals("default", notification.getChannelId());
        assertEquals("Farm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your crops are ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GF2Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("local", tap.getStringExtra("dw_source"));
        assertEquals("cmd7", tap.getStringExtra("dw_notif_id"));
        assertEquals(7, tap.getIntExtra("dw_notif_id_int", 0));
    }

    @Test
    public void unscheduledNotificationsNeverFire() throws Exception {
        DwNotificationManager.scheduleLocalNotificationStatic(1, "a", 1, "text", "title");
        awaitDelayedWork(true);
        DwNotificationManager.unscheduleAllLocalNotificationsStatic();
        awaitDelayedWork(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The lambda yields true as soon as anything is posted, so null after 500 ms means nothing
        // was.
        assertNull(poll(() -> notifications().size() > 0 ? true : null, 500));
    }

    @Test
    public void notificationsEnabledFollowsTheSystemSetting() {
        assertTrue(DwNotificationManager.areNotificationsEnabledStatic());
        notifications().setNotificationsEnabled(false);
        assertFalse(DwNotificationManager.areNotificationsEnabledStatic());
    }

    @Test
    public void openingFromANotificationReachesNativeCodeOnce() throws Exception {
        DwNotificationManager.scheduleLocalNotificationStatic(3, "cmd3", 0, "text", "title");
        // A delay of 0 lets the worker run without moving the clock.
        Intent notified = shadowOf(posted(3, 5000).contentIntent).getSavedIntent();
        Intent tap = new Intent(notified);
        ActivityController<GF2Activity> started = Robolectric.buildActivity(GF2Activity.class, tap).setup();
        // Delivering the same Intent object again, and then an intent with only dw_notif_id, must
        // add no native call beyond the launch one.
        started.newIntent(tap);
        started.newIntent(new Intent().putExtra("dw_notif_id", "cmd3"));
        assertEquals(1, nativeCalls().size());
        // A new copy of the notification's intent is reported again, which gives the second
        // identical entry.
        started.newIntent(new Intent(notified));
        assertEquals(Collections.nCopies(2, "nativeOnOpenNotification[local, cmd3]"), nativeCalls());
    }
}
