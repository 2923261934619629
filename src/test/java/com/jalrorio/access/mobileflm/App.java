package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.Backend;
import backend.BackendServer;

/**
 * The harness that tests and the start share: the backend stand-in, a device with Play Market,
 * and the app booted from its launcher activity, followed screen by screen as the host would.
 */
public final class App {
    /**
     * Not instantiable; all members are static.
     */
    private App() {
    }

    /**
     * HttpURLConnection as Android has it: Android's URL connections are OkHttp's, whose default
     * host name verifier checks the certificate, and which take chunked streaming mode on a GET
     * and a POST without a body as Android does (the JDK's own connection refuses both).
     */
    static {
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier sandbox
        }
        // Set outside the try, so every load of this class applies the verifier, even when the
        // factory was already installed.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    /** The backend stand-in, running, with fresh data from its seed. */
    public static Backend backend() throws Exception {
        return BackendServer.start();
    }

    /** Gives the package manager an app that handles market:// links, as on a device with Play Market. */
    public static void installPlayMarket() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        pm.addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(market, filter);
    }

    /** Starts the launcher activity and lets the splash hand over; answers the screen it opened. */
    public static Activity boot() {
        Robolectric.buildActivity(Splash.class).setup();
        // Advances the main looper's clock by two seconds and runs everything posted within that
        // span, so a delayed start from the splash screen can fire before next() looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next();
    }

    /** Follows the last activity start, as the host would, and answers the started screen. */
    public static Activity next() {
        // Takes the most recently recorded start off the shadow application's queue, so each start
        // can be followed only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start and resume with the real intent.
            // The idle that follows runs whatever those steps posted.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the last activity start and checks that it opened the expected screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        // Requires the exact class; a subclass fails the assertion.
        assertEquals(expected, activity.getClass());
        return (T) activity;
    }

    /** The screen finished with a result: the screen that asked for it receives it, as on a device. */
    public static void returnResult(Activity callee, Activity caller) {
        // Hands the caller the callee's launching intent, result code and result data, as the
        // framework does when a started-for-result screen finishes.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work (network calls, AsyncTasks) finish until the condition holds; the
     * main thread's clock moves on with the time waited.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real wall time, 20 seconds, independent of the looper's clock.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round moves the main looper 20 ms ahead, then checks the condition, then sleeps
            // 20 ms of real time for other threads. An already-true condition returns after one
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Delivers a push as the Firebase host does: the messaging service is created and gets the
     * message on a worker thread.
     */
    public static void push(Map<String, String> data, RemoteMessage.Notification notification) throws InterruptedException {
        final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        final RemoteMessage message = new RemoteMessage("backend", data, notification);
        // The service runs off the main thread. The loop below keeps idling the main looper so
        // work the service posts there runs while the delivery thread is still alive.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        while (delivery.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            delivery.join(20);
        }
        // Runs anything posted just as the delivery thread ended.
        idle();
    }

    /** Taps an item of the screen's toolbar menu, as a user would. */
    public static void tapMenu(Activity activity, int toolbarId, int itemId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // Fails with a message when the item is missing, instead of relying on
        // performIdentifierAction's false return.
        assertTrue("menu item missing", toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Only sets the text. Nothing is idled, so listeners' posted work waits for the next idle.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(View view) {
        // performClick returns false when the view has no click listener, and that case fails the
        // test.
        assertTrue("not clickable", view.performClick());
        idle();
    }
}
