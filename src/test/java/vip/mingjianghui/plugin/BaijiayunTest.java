/*
 * Robolectric tests that drive the Baijiayun feature through a fake IWebview. Each test calls live
 * or liveback with a JSONArray holding a callback id and a room JSON string. Results are read from
 * two places: the scripts the feature hands to the page, and the log lines that ShadowLog captures
 * from the SDK classes and the feature's failure listeners.
 */
package vip.mingjianghui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;


import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaijiayunTest {
    /**
     * Every script passed to evalJS, in call order, so get(0) is the first callback of a test;
     * JUnit makes a new test instance per method, so the list starts empty each time.
     */
    private final List<String> scripts = new ArrayList<String>();
    private final IWebview webview = new IWebview() {
        @Override
        public Context getContext() {
            // This is the same application that the tests pass to onStart, so the SDK's built-for
            // check compares equal only after onStart has run.
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void evalJS(String script) {
            scripts.add(script);
        }
    };

    /**
     * True when any message logged under exactly this tag contains text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onStartBuildsTheSdkThatPlaybackNeeds() {
        Baijiayun feature = new Baijiayun();
        JSONArray args = new JSONArray().put("cb1").put("{\"classid\":\"3001\",\"token\":\"tk\"}");
        feature.liveback(webview, args);
        assertTrue(logged("直播回放", "失败:BJYPlayerSDK is not built"));

        // The liveback call above runs before onStart and must fail with "not built"; the same
        // arguments succeed after it, which shows that onStart is what builds the player SDK.
        feature.onStart(RuntimeEnvironment.getApplication(), null, null);
        feature.liveback(webview, args);
        assertTrue(logged("PBRoomUI", "enterPBRoom room=3001 session=-1"));
    }

    @Test
    public void liveEntersTheRoomAndCallsBackOkWithItsArguments() throws Exception {
        Baijiayun feature = new Baijiayun();
        feature.onStart(RuntimeEnvironment.getApplication(), null, null);
        String room = "{\"code\":\"r100\",\"name\":\"小明\"}";
        feature.live(webview, new JSONArray().put("cb2").put(room));
        assertTrue(logged("LiveSDKWithUI", "enterRoom code=r100 name=小明"));
        // The feature echoes its room argument back: status 1 is JSUtil.OK and keepCallback is
        // false, giving callback("cb2",1,["{\"code\":\"r100\",…}"],false);.
        assertEquals("callback(\"cb2\",1," + new JSONArray().put(room) + ",false);", scripts.get(0));

        // A missing name reaches the listener, and JS still gets OK.
        feature.live(webview, new JSONArray().put("cb3").put("{\"code\":\"r100\"}"));
        assertTrue(logged("百家云出错回调：", "room code and name are required"));
        assertTrue(scripts.get(1).startsWith("callback(\"cb3\",1,"));
    }

    @Test
    public void livebackCallsBackOkWithItsArguments() {
        Baijiayun feature = new Baijiayun();
        feature.onStart(RuntimeEnvironment.getApplication(), null, null);
        String room = "{\"classid\":\"3001\",\"token\":\"\"}";
        feature.liveback(webview, new JSONArray().put("cb4").put(room));
        // An empty token makes the stub's playback entry fail, yet the callback below still
        // reports OK with the arguments.
        assertTrue(logged("直播回放", "失败:room id and token are required"));
        assertEquals("callback(\"cb4\",1," + new JSONArray().put(room) + ",false);", scripts.get(0));
    }
}
