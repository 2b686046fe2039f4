/*
 * Helpers that Robolectric tests use to reset process-wide state, run the main looper until a
 * condition holds, and follow activity starts. A test calls fresh first, then login to reach a
 * screen through the app's own launcher and login flow. next and until are also used directly to
 * wait for later screens and results.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvenix.xhdl.dnlowpressuree.db.ClampDataDao;
import com.dalvenix.xhdl.dnlowpressuree.standin.CloudServer;
import com.dalvenix.xhdl.dnlowpressuree.util.SharedHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the server stand-in, state the app keeps in statics, waiting on the main looper,
 * and following the activities the app starts.
 */
public final class AppFlow {

    private AppFlow() {
    }

    /**
     * Starts the server stand-in (before anything reads PublicData) and clears what the app keeps
     * in statics from an earlier test of the same sandbox.
     */
    public static void fresh() throws Exception {
        CloudServer.start();
        // Static singletons and MainActivity fields persist between tests in one sandbox; nulling
        // them makes the next use start from nothing.
        clear(SharedHelper.class, "sharedHelper");
        clear(ClampDataDao.class, "instance");
        clear(EventBus.class, "defaultInstance");
        for (String name : new String[]{"devices", "faultdata", "soedata", "handler"}) {
            clear(MainActivity.class, name);
        }
    }

    /**
     * Works only on static fields: with a null receiver set acts on the class, and the field must
     * not be final.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, letting background threads work, until cond holds; fails after 15 s. */
    public static void until(String what, Callable<Boolean> cond) throws Exception {
        // Checks every 20 ms. Each round runs all tasks queued on the main looper and then tests
        // cond, so results that background threads post to the main thread are seen. The deadline
        // is wall-clock time, 15000 ms after the call.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The intent of the activity that the app started last, if any. */
    public static Intent started() {
        // Consumes the intent: each call returns the next recorded start, or null when none
        // remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for from to start an activity of the given class, then creates, starts and resumes it. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        // The one-element array lets the lambda store the intent it found.
        final Intent[] intent = new Intent[1];
        until("an activity to start", () -> (intent[0] = started()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup takes the new activity through create, start, postCreate, resume and visible, with
        // the started intent.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /**
     * Starts the app at its launcher screen, goes on to the login screen, logs in and returns the
     * screen the user is routed to.
     */
    public static <T extends Activity> T login(String user, String password, Class<T> type) throws Exception {
        // Saved before the splash is built, so the splash reads false.
        SharedHelper.getInstance(RuntimeEnvironment.getApplication()).savePS("is_first_enter", false);
        Robolectric.buildActivity(com.dalvenix.xhdl.dnlowpressuree.activity.SplashActivity.class).setup();
        // Advances the looper clock by one second, so tasks the splash posted with a delay up to
        // that length run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        LoginActivityOld login = next(LoginActivityOld.class);
        ((EditText) login.findViewById(R.id.login_user_Name)).setText(user);
        ((EditText) login.findViewById(R.id.login_Pwd)).setText(password);
        assertNotNull(login.findViewById(R.id.LoginButton));
        // The click sends the login; next then waits for the screen the app routes to and checks
        // its class.
        login.findViewById(R.id.LoginButton).performClick();
        return next(type);
    }
}
