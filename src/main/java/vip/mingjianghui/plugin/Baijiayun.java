/*
 * Bridges JavaScript calls from a DCloud web view to the Baijiayun SDKs. Startup configures the
 * player SDK once, then each call reads room details from a JSON string in the second argument,
 * opens the live room or the playback screen, and reports success to the callback ID in the first
 * argument. Enter failures reach only the log.
 */
package vip.mingjianghui.plugin;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.videoplayer.ui.playback.PBRoomUI;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class Baijiayun extends StandardFeature {

    /**
     * 初始化百家云播放器SDK
     */
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        // The builder takes an Application, so the context is narrowed to the application-wide one
        // before the cast.
        BJYPlayerSDK.Builder sdkBuilder = new BJYPlayerSDK.Builder((Application)
                pContext.getApplicationContext());
        sdkBuilder
                .setDevelopMode(true)
                .setEncrypt(true)
                .setDevelopMode(true)
                .build();
    }

    /**
     * Expects index 0 to be the callback ID and index 1 to be a JSON object string holding "code"
     * and "name".
     */
    public void live(IWebview pWebview, JSONArray array) {
        Log.v("进入房间：", "array参数:" + array.toString());
        //房间号
        String classID = JSON.parseObject(array.optString(1)).getString("code");
        //学生名字
        String username = JSON.parseObject(array.optString(1)).getString("name");
        LiveSDKWithUI.enterRoom(pWebview.getContext(),
                classID,
                username,
                new LiveSDKWithUI.LiveSDKEnterRoomListener() {
                    @Override
                    public void onError(String msg) {
                        // 进入直播间失败回调 msg-失败原因
                        Log.v("百家云出错回调：", msg + "  ");
                    }
                });
        // The callback echoes the original JSON string in a one-element array; passing false
        // releases the callback after this single call.
        String CallbackID = array.optString(0);
        JSONArray arr = new JSONArray();
        arr.put(array.optString(1));
        JSUtil.execCallback(pWebview, CallbackID, arr, JSUtil.OK, false);
    }


    public void liveback(IWebview pWebview, JSONArray array) {
        // 参数中含有回放token，不写入日志
        Log.v("直播回放：", "array参数数量:" + array.length());
        // The same index-1 string is parsed twice, here for "classid" and "token".
        String classNumber = JSON.parseObject(array.optString(1)).getString("classid");
        String cookieToken = JSON.parseObject(array.optString(1)).getString("token");
        PBRoomUI.enterPBRoom(pWebview.getContext(),
                classNumber,//课节号
                cookieToken,
                "-1",
                new PBRoomUI.OnEnterPBRoomFailedListener() {
                    @Override
                    public void onEnterPBRoomFailed(String msg) {
                        Log.v("直播回放", "失败:" + msg);
                    }
                }
        );

        // Same reply as in live: the caller gets back its own input string.
        String CallbackID = array.optString(0);
        JSONArray arr = new JSONArray();
        arr.put(array.optString(1));
        JSUtil.execCallback(pWebview, CallbackID, arr, JSUtil.OK, false);
    }
}
