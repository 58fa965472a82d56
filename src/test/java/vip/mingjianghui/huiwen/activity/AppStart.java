package vip.mingjianghui.huiwen.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test): Robolectric is its Android host. It starts the backend stand-in,
 * logs in through LoginActivity when -Dlogin=name:password is given, opens the screen -Dscreen
 * with the extras -Dextras=k=v,k=v (wz as an int), types -Dinput=id=value,... into views by id
 * name, clicks -Dclick=id,id in order, and after each step prints what the screen shows.
 * mvn -q test -Dtest=AppStart -Dlogin=xiaoming:123456 -Dscreen=SecondLessonCategoryDetailActivity -Dextras=lessonId=1
 */
public class AppStart extends ScreenTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            screen.username_editText.setText(login.substring(0, login.indexOf(':')));
            screen.password_editText.setText(login.substring(login.indexOf(':') + 1));
            screen.loginTextView.performClick();
            show(screen, "login as " + login.substring(0, login.indexOf(':')));
        }
        Intent intent = new Intent(app, Class.forName(getClass().getPackage().getName() + "." + System.getProperty("screen")));
        for (String pair : list("extras")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("wz")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        show(screen, "open " + System.getProperty("screen"));
        for (String pair : list("input")) {
            String[] kv = pair.split("=", 2);
            ((TextView) screen.findViewById(id(kv[0]))).setText(kv[1]);
        }
        for (String click : list("click")) {
            View target = screen.findViewById(id(click));
            if (target == null) {
                target = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id(click));
            }
            target.performClick();
            show(screen, "click " + click);
        }
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void show(Activity screen, String step) {
        settle();
        System.out.println("== " + step + " (" + screen.getClass().getSimpleName() + (screen.isFinishing() ? ", finishing" : "") + ")");
        texts(screen.getWindow().getDecorView());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  popup:");
            texts(popup.getContentView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = started.getComponent() == null ? started.getAction() : started.getComponent().getShortClassName();
            System.out.println("  started: " + name + extras(started));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  broadcast: " + sent.getAction() + extras(sent));
        }
        shadowOf(app).clearBroadcastIntents();
    }

    private void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            String name = view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId());
            TransformationMethod shown = text.getTransformationMethod();
            System.out.println("  " + name + ": " + (shown == null ? text.getText() : shown.getTransformation(text.getText(), text))
                    + String.format("  #%06X", text.getCurrentTextColor() & 0xFFFFFF));
        }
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
            sb.append(sb.length() > 2 ? ", " : "").append(key).append('=');
            Object value = extras.get(key);
            sb.append(value instanceof Intent ? ((Intent) value).getAction() + extras((Intent) value) : value);
        }
        return sb.append('}').toString();
    }
}
