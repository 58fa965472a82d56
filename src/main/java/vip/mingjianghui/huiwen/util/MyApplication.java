/*
 * Stores the application context in a static field for code that has no Context of its own, and
 * sets up the image loader once with default settings when the process starts.
 */
package vip.mingjianghui.huiwen.util;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The loader must be set up before any image is displayed, and this hook runs before any
        // activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getmContext() {
        return mContext;
    }
}
