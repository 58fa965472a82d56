// Stand-in for the Baijiayun playback SDK (not served by any registry); no playback room is reached.
package com.baijiayun.videoplayer.ui.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.BJYPlayerSDK;

public class PBRoomUI {
    public interface OnEnterPBRoomFailedListener {
        void onEnterPBRoomFailed(String msg);
    }

    /** Fails through the listener when the SDK was not built or the room or token is empty. */
    public static void enterPBRoom(Context context, String roomId, String token, String sessionId,
                                   OnEnterPBRoomFailedListener listener) {
        if (!BJYPlayerSDK.isBuiltFor(context)) {
            listener.onEnterPBRoomFailed("BJYPlayerSDK is not built");
        } else if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(token)) {
            listener.onEnterPBRoomFailed("room id and token are required");
        } else {
            // The token is not logged.
            Log.i("PBRoomUI", "enterPBRoom room=" + roomId + " session=" + sessionId);
        }
    }
}
