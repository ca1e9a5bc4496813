/*
 * Checks what onCreate leaves behind: activityRef must point at the running activity, and the
 * "default" channel must carry the name General and the description Game notifications.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;

public class GF2ActivityTest extends AppTest {
    @Test
    public void startSetsActivityRefAndCreatesTheDefaultChannel() {
        assertSame(activity, GF2Activity.activityRef.get());
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertEquals("General", channel.getName().toString());
        assertEquals("Game notifications", channel.getDescription());
    }
}
