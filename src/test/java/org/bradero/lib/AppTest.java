/*
 * Base for the Robolectric tests. Before each test it nulls static singletons, resets the Facebook
 * SDK's init flag, clears GraphStandIn.GRAPH, registers the Facebook init provider and fully
 * starts a GF2Activity. Subclasses then read results through nativeCalls, which lists messages
 * logged under the "native" tag, and through poll, which runs the main looper while waiting on
 * background threads.
 */
package org.bradero.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Starts GF2Activity afresh for each test; the native stand-in's log tells what reached native code. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GF2Activity activity;

    @Before
    public void start() throws Exception {
        // Robolectric keeps one class loader, so these singletons would outlive the previous test.
        clear(FacebookConnector.class, "instance");
        clear(AppInitializer.class, "sInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance", "sDefaultInstance");
        // sdkInitialized is a static AtomicBoolean; setting it back to false lets the SDK count as
        // not yet initialized when the provider below starts.
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        GraphStandIn.GRAPH.clear();
        // Robolectric starts none of the manifest's content providers.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.bradero.game.FacebookInitProvider");
        // setup() runs create, start and resume, so onCreate's channel, Facebook and intent steps
        // have all run before any test body.
        activity = Robolectric.buildActivity(GF2Activity.class).setup().get();
    }

    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            // getDeclaredField throws if a library no longer has this field, which makes start
            // fail for every test.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static List<String> nativeCalls() {
        return ShadowLog.getLogsForTag("native").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the main looper until the value is there or the time is up; null then. */
    protected static <T> T poll(Supplier<T> value, long millis) throws InterruptedException {
        // Each round idles the main looper before reading, so callbacks posted from background
        // threads run first; millis 300 gives at most about 30 rounds of 10 ms sleeps.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
