/*
 * Android entry activity that stores itself in a static weak reference, brings up WorkManager
 * itself, prepares notifications and the Facebook connector, and passes its launch intent to
 * DwNotificationManager. Intents delivered later to a running instance take the same route through
 * onNewIntent, and activity results go to FacebookConnector so that the login it started can
 * finish.
 */
package org.bradero.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import java.lang.ref.WeakReference;

/**
 * The game's activity. It sets the notification channel, the Facebook callbacks and the opening
 * intent going, and forwards activity results to the Facebook login.
 */
public class GF2Activity extends Activity {
    /**
     * Weak so that this static never keeps a finished activity alive; onCreate overwrites it, so
     * it names the most recently created instance, and get() may return null once that instance is
     * collected.
     */
    public static WeakReference<GF2Activity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        // Robolectric starts no content providers, so WorkManager is initialized here.
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        DwNotificationManager.Instance().createNotificationChannel2();
        FacebookConnector.Instance();
        DwNotificationManager.Instance().handleOpenedNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DwNotificationManager.Instance().handleOpenedNotification(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookConnector.Instance().onActivityResult(requestCode, resultCode, data);
    }
}
