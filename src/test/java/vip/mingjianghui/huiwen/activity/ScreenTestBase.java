package vip.mingjianghui.huiwen.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.LessonBackend;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens against the backend stand-in, seeded afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected LessonBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = LessonBackend.start();
    }

    /** Lets the answers still under way arrive in this test, not in the next one's set-up. */
    @After
    public void finishRequests() {
        settle();
    }

    /** Stores a seeded user's fresh login as LoginActivity does. */
    protected String loginAs(String userid) {
        JsonObject user = backend.user(userid);
        String token = backend.login(user.get("username").getAsString(), user.get("password").getAsString());
        storeLogin(userid, token);
        return token;
    }

    protected static void storeLogin(String userid, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("sessionkey", token).putString("userId", userid).commit();
    }

    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds, while the worker threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(20000, condition);
    }

    protected static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until nothing has arrived from the worker threads for a while, or for
     * 3 s at most: a running download bar posts its progress every 500 ms.
     */
    protected static void settle() {
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
