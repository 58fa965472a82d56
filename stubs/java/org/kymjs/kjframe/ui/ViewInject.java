// Stand-in for the KJFrame library (not served by any registry): short messages on screen.
package org.kymjs.kjframe.ui;

import android.app.ActivityThread;
import android.widget.Toast;

public class ViewInject {
    public static void toast(String msg) {
        Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
