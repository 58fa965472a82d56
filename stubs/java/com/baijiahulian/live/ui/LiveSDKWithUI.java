// Stand-in for the Baijiayun live SDK (not served by any registry); no live room is reached.
package com.baijiahulian.live.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class LiveSDKWithUI {
    public interface LiveSDKEnterRoomListener {
        void onError(String msg);
    }

    /** Fails through the listener when the room code or the name is empty, else logs the entry. */
    public static void enterRoom(Context context, String code, String name, LiveSDKEnterRoomListener listener) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
            listener.onError("room code and name are required");
            return;
        }
        Log.i("LiveSDKWithUI", "enterRoom code=" + code + " name=" + name);
    }
}
