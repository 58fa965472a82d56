package vip.mingjianghui.plugin;

import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-in's start (not a test): does the uni-app host's part only. It builds the feature,
 * calls onStart, then -Dmethod=live|liveback with -Dargs (a JSON object) and -Dcallback (an id),
 * through a web view that prints each script it is handed. Android's log goes to stdout.
 * mvn -q test -Dtest=BaijiayunHost -Dmethod=live -Dargs='{"code":"r100","name":"小明"}'
 */
@RunWith(RobolectricTestRunner.class)
public class BaijiayunHost {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        IWebview webview = new IWebview() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void evalJS(String script) {
                System.out.println("web view script: " + script);
            }
        };
        Baijiayun feature = new Baijiayun();
        feature.onStart(RuntimeEnvironment.getApplication(), null, null);
        JSONArray array = new JSONArray().put(System.getProperty("callback", "cb1")).put(System.getProperty("args", "{}"));
        if ("liveback".equals(System.getProperty("method"))) {
            feature.liveback(webview, array);
        } else {
            feature.live(webview, array);
        }
    }
}
