/*
 * Runs the app as a scripted session on Robolectric, driven by system properties. It keeps its own
 * stack of activity controllers. After each action, show settles pending work and retire destroys
 * finished screens. The current screen's visible texts, popup, toast, started intents and
 * broadcasts are then printed, and any started activity found on the class path is opened on top
 * through open. Steps act only on views that are currently shown, in the current screen and in the
 * latest showing popup.
 */
package vip.mingjianghui.huiwen.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test): Robolectric is its Android host. It starts the backend stand-in,
 * logs in through LoginActivity when -Dlogin=name:password is given, opens the screen -Dscreen
 * with the extras -Dextras=k=v,k=v (wz as an int), types -Dinput=id=value,... into views by id
 * name, then runs the -Dclick steps in order on the current screen: id clicks, id=value types or
 * sets a rating bar's stars, id#n takes the n-th shown view with that id, wait=N lets N seconds
 * pass. Screens that a step starts are opened on top, finished ones are destroyed, and after each
 * step it prints what the current screen shows.
 * mvn -q test -Dtest=AppStart -Dlogin=xiaoming:123456 -Dscreen=SecondLessonCategoryDetailActivity -Dextras=lessonId=1
 */
public class AppStart extends ScreenTestBase {
    /**
     * All resource lookups and shadow queries go through this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The open screens, the current one last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // The login screen goes onto the stack directly; once its request finishes it, the
            // first retire after the target screen opens removes it, because retire never empties
            // the stack.
            screens.add(Robolectric.buildActivity(LoginActivity.class).setup());
            LoginActivity screen = (LoginActivity) current();
            // The name is everything before the first colon and the password everything after it,
            // so a:b:c logs in as a with the password b:c.
            screen.username_editText.setText(login.substring(0, login.indexOf(':')));
            screen.password_editText.setText(login.substring(login.indexOf(':') + 1));
            screen.loginTextView.performClick();
            // show lets queued work run through settle before printing, so the login reply is
            // handled before the screen is reported.
            show("login as " + login.substring(0, login.indexOf(':')));
        }
        // The screen property is a simple class name resolved in this package, for example
        // LoginActivity; an unknown name makes Class.forName throw.
        Intent intent = new Intent(app, Class.forName(getClass().getPackage().getName() + "." + System.getProperty("screen")));
        for (String pair : list("extras")) {
            // Splitting at the first '=' only, so values may themselves contain '='.
            String[] kv = pair.split("=", 2);
            // Only wz becomes an int extra; every other value stays a string, so wz=3 is sent as 3
            // and lessonId=1 as "1".
            if (kv[0].equals("wz")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        open(intent);
        // Input is typed once, into the start screen, before any click step; each name is resolved
        // to an id by its resource entry name.
        for (String pair : list("input")) {
            String[] kv = pair.split("=", 2);
            ((TextView) current().findViewById(id(kv[0]))).setText(kv[1]);
        }
        for (String step : list("click")) {
            // Each step is followed by show, which may open screens the step started, so the next
            // step acts on whatever screen is then on top.
            act(step);
            show("click " + step);
        }
    }

    private void act(String step) {
        String[] kv = step.split("=", 2);
        if (kv[0].equals("wait")) {
            long end = System.currentTimeMillis() + Long.parseLong(kv[1]) * 1000;
            // The deadline is N seconds from now; the timeout passed to waitFor is one second
            // longer, so the condition can come true before the timeout runs out.
            waitFor(Long.parseLong(kv[1]) * 1000 + 1000, () -> System.currentTimeMillis() > end);
            return;
        }
        // A #n suffix picks the n-th match in traversal order, so play#2 is the second shown view
        // with id play; without a suffix the first match is taken.
        String[] name = kv[0].split("#");
        List<View> found = new ArrayList<>();
        find(current().getWindow().getDecorView(), id(name[0]), found);
        // The latest popup is searched too, but only while it is showing, and its matches are
        // counted after the screen's.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            find(popup.getContentView(), id(name[0]), found);
        }
        int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
        // Having fewer matches than n prints a note instead of failing, so the later steps still
        // run.
        if (found.size() < n) {
            System.out.println("  not shown: " + kv[0]);
        } else if (kv.length == 1) {
            found.get(n - 1).performClick();
        } else if (found.get(n - 1) instanceof RatingBar) {
            tap((RatingBar) found.get(n - 1), Float.parseFloat(kv[1]));
        } else {
            ((TextView) found.get(n - 1)).setText(kv[1]);
        }
    }

    /** Touches the bar inside the given star, as a user's finger does. */
    private static void tap(RatingBar bar, float stars) {
        // The width of the star track without its padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Aims 0.4 of a star before the chosen star's right edge: with 5 stars over 500 px, no
        // padding and stars=3, x = 2.6/5*500 = 260 px, which is inside the third star.
        float x = bar.getPaddingLeft() + (stars - 0.4f) / bar.getNumStars() * width;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap; each event is recycled after
        // it is dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void find(View view, int id, List<View> found) {
        // Hidden subtrees are skipped whole, so views inside a parent that is gone never match.
        if (!view.isShown()) {
            return;
        }
        // A view is tested before its children, which gives the depth-first, parent-first order
        // that the #n suffix counts in.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private Activity current() {
        // The last controller is the screen on top.
        return screens.get(screens.size() - 1).get();
    }

    /** Builds the started screen from its intent on top of the current one, which pauses. */
    private void open(Intent intent) throws Exception {
        // The old top is paused first, as in the lifecycle order of a real start.
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        // Needs an explicit component; the class is loaded by name, so any activity on the class
        // path can be opened.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen can be used as
        // soon as show prints it.
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        show("open " + screen.getSimpleName());
    }

    /** Destroys finished screens that have another one open; the one beneath resumes. */
    private void retire() {
        // Remembers the top so that the end of the method can tell whether a lower screen has
        // become current.
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        // Walks from the top down and stops when one screen is left, so the last screen is kept
        // even if it is finishing and show can still print it.
        for (int i = screens.size() - 1; i >= 0 && screens.size() > 1; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                // Only the top screen is resumed, so only it needs a pause before stop; the lower
                // screens were paused when a screen opened over them.
                if (screen == top) {
                    screen.pause();
                }
                screen.stop().destroy();
                screens.remove(i);
            }
        }
        // If the top was removed, the new top resumes and its queued work runs, as when a user
        // returns to it.
        if (screens.get(screens.size() - 1) != top) {
            screens.get(screens.size() - 1).resume();
            settle();
        }
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "");
        // An unset or empty property gives no items; otherwise items are split on commas, so a
        // single value cannot contain a comma.
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, and 0 matches no view.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void show(String step) throws Exception {
        // Settling first lets pending replies complete, then retire drops the screens they
        // finished, so what is printed is the screen that is actually on top.
        settle();
        retire();
        Activity screen = current();
        // A finishing screen that is the last one left is still printed, marked as finishing.
        System.out.println("== " + step + " (" + screen.getClass().getSimpleName() + (screen.isFinishing() ? ", finishing" : "") + ")");
        texts(screen.getWindow().getDecorView());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  popup:");
            texts(popup.getContentView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so each toast is printed only once, by the step that raised it.
            ShadowToast.reset();
        }
        List<Intent> opened = new ArrayList<>();
        // Drains every started intent; app screens are collected and opened only after the
        // printing, while others, such as share choosers, are printed by action or short class
        // name.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && onClassPath(started.getComponent().getClassName())) {
                opened.add(started);
            } else {
                String name = started.getComponent() == null ? started.getAction() : started.getComponent().getShortClassName();
                System.out.println("  started: " + name + extras(started));
            }
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  broadcast: " + sent.getAction() + extras(sent));
        }
        // Cleared so each broadcast is reported only once.
        shadowOf(app).clearBroadcastIntents();
        // Opening after the printing keeps this step's output whole before the next screen's
        // output, which open adds through its own show.
        for (Intent intent : opened) {
            open(intent);
        }
    }

    private static boolean onClassPath(String name) {
        try {
            // True only for names that load and are activities; anything else is printed instead
            // of opened.
            return Activity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Views without an id print with an empty name.
        String name = view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            TransformationMethod shown = text.getTransformationMethod();
            // Applying the transformation prints password fields masked, as the user sees them;
            // the color is printed as six hex digits without alpha, for example #FF0000.
            System.out.println("  " + name + ": " + (shown == null ? text.getText() : shown.getTransformation(text.getText(), text))
                    + String.format("  #%06X", text.getCurrentTextColor() & 0xFFFFFF));
        } else if (view instanceof WebView) {
            System.out.println("  " + name + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof VideoView) {
            System.out.println("  " + name + ": " + shadowOf((VideoView) view).getVideoURIString());
        } else if (view instanceof RatingBar) {
            System.out.println("  " + name + ": " + ((RatingBar) view).getRating());
        } else if (view instanceof ProgressBar) {
            System.out.println("  " + name + ": " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        }
        // Children are visited after the view itself, whatever its type, so nested texts print in
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : extras.keySet()) {
            // A separator is added only once the builder holds more than its opening " {", which
            // means before every key except the first.
            sb.append(sb.length() > 2 ? ", " : "").append(key).append('=');
            Object value = extras.get(key);
            // Nested intents, such as a chooser's target, print recursively with their action and
            // extras.
            sb.append(value instanceof Intent ? ((Intent) value).getAction() + extras((Intent) value) : value);
        }
        return sb.append('}').toString();
    }
}
