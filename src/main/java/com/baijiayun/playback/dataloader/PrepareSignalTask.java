/*
 * Pulls the chat messages out of a playback's all-signal JSON file and passes the signal file,
 * plus one chat segment, to the SAEngine. getPrepareSignalTaskObserver stores the room data and
 * returns an Observable. On subscription it parses the file as a stream, writes the collected
 * messages as JSON to a chat file under signalDir, calls SAEngine.prepare, and then emits the same
 * room data. A parse or write failure still prepares the engine, with null segments. The
 * Observable emits one item and never completes.
 */
package com.baijiayun.playback.dataloader;

import android.text.TextUtils;

import com.baijiayun.playback.bean.MessageSendBean;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.signalanalysisengine.file.MsgFileSegment;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class PrepareSignalTask {
    private SAEngine mSAEngine;
    private PBRoomData mRoomData;
    private String signalDir;
    /**
     * Parsed from the first message's class_id and used in the chat file name.
     */
    private long classId;

    public PrepareSignalTask(SAEngine mSAEngine, String signalDir) {
        this.mSAEngine = mSAEngine;
        this.signalDir = signalDir;
    }

    public Observable<PBRoomData> getPrepareSignalTaskObserver(final PBRoomData roomData) {
        this.mRoomData = roomData;
        // The lambda reads the mRoomData field, not the parameter, so if this is called twice
        // before subscribing, both Observables use the last room data passed in.
        return Observable.create(e -> {
            prepareOldSignal();
            e.onNext(mRoomData);
        });
    }

    private void prepareOldSignal() {
        Gson gson = new Gson();
        List<MessageSendBean> mMessageSendBeans = new LinkedList<>();
        // The file is read as a stream of objects, so the whole signal log is never held as a
        // tree. Only message_send entries are kept.
        try (JsonReader mJsonReader = new JsonReader(new FileReader(mRoomData.signal.all.localFile))) {
            mJsonReader.beginArray();
            while (mJsonReader.hasNext()) {
                // These defaults stay when a key is missing or holds a different JSON type: empty
                // strings, a null sender and -1 timestamps.
                String class_id = "";
                String content = "";
                MessageSendBean.User from = null;
                long offset_timestamp = -1;
                long timestamp = -1;
                String channel = "";
                String message_type = "";
                boolean bMessageSend = false;
                mJsonReader.beginObject();
                while (mJsonReader.hasNext()) {
                    String key = mJsonReader.nextName();

                    if ("class_id".equals(key) && mJsonReader.peek() == JsonToken.STRING) {
                        class_id = mJsonReader.nextString();
                    } else if ("content".equals(key)
                            && mJsonReader.peek() == JsonToken.STRING) {
                        content = mJsonReader.nextString();
                    } else if ("from".equals(key)
                            && mJsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        from = getUser(mJsonReader);
                    } else if ("offset_timestamp".equals(key)
                            && mJsonReader.peek() == JsonToken.NUMBER) {
                        offset_timestamp = mJsonReader.nextLong();
                    } else if ("timestamp".equals(key)
                            && mJsonReader.peek() == JsonToken.NUMBER) {
                        timestamp = mJsonReader.nextLong();
                    } else if ("channel".equals(key)
                            && mJsonReader.peek() == JsonToken.STRING) {
                        channel = mJsonReader.nextString();
                    } else if ("message_type".equals(key)) {
                        String messageType = mJsonReader.nextString();
                        if ("message_send".equals(messageType)) {
                            message_type = messageType;
                            bMessageSend = true;
                        }
                    } else {
                        mJsonReader.skipValue();
                    }
                }
                if (bMessageSend) {
                    MessageSendBean messageSendBean = new MessageSendBean();
                    messageSendBean.classId = class_id;
                    messageSendBean.content = content;
                    messageSendBean.from = from;
                    messageSendBean.messageType = message_type;
                    messageSendBean.offsetTimestamp = offset_timestamp;
                    messageSendBean.timestamp = timestamp;
                    messageSendBean.channel = channel;
                    mMessageSendBeans.add(messageSendBean);
                }
                // endObject consumes the closing brace after the inner loop, so the outer loop can
                // move on to the next array element.
                mJsonReader.endObject();
            }
            mJsonReader.endArray();
        } catch (Exception e) {
            // A malformed file discards every message collected so far and prepares the engine
            // with only the signal file.
            e.printStackTrace();
            mSAEngine.prepare(mRoomData.signal.all.localFile, null);
            return;
        }

        if (mMessageSendBeans.size() > 0) {
            // The first message's class_id must be a numeric string. An empty or non-numeric value
            // throws NumberFormatException here, outside the catch, so the error reaches the
            // Observable instead of preparing the engine.
            classId = Long.parseLong(mMessageSendBeans.get(0).classId);
            // The array has room for one entry; this method does not fill it.
            mRoomData.signal.chat = new PBRoomData.FileUrl[1];
            // For class 12345 the file is signalDir/12345chat0.
            File chatFile = new File(signalDir, String.valueOf(classId) + "chat" + 0);
            String json = gson.toJson(mMessageSendBeans);
            if (!TextUtils.isEmpty(json)) {
                try {
                    try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(chatFile))) {
                        bufferedSink.writeUtf8(json);
                    }
                    MsgFileSegment[] seg = new MsgFileSegment[1];
                    // One segment covers all the messages, from the first to the last message's
                    // offset_timestamp in file order, with both values cast to int. For example,
                    // offsets 5 and 3600 give a segment from 5 to 3600.
                    seg[0] = new MsgFileSegment((int) mMessageSendBeans.get(0).offsetTimestamp,
                            (int) mMessageSendBeans.get(mMessageSendBeans.size() - 1).offsetTimestamp,
                            chatFile);
                    mSAEngine.prepare(mRoomData.signal.all.localFile, seg);
                } catch (Exception e) {
                    // A write failure prepares the engine with no chat segments, as a parse
                    // failure does.
                    e.printStackTrace();
                    mSAEngine.prepare(mRoomData.signal.all.localFile, null);
                }
            }
        } else {
            mSAEngine.prepare(mRoomData.signal.all.localFile, null);
        }
    }

    private MessageSendBean.User getUser(JsonReader mJsonReader) throws IOException {
        // Missing fields keep these defaults. A value the reader cannot convert makes it throw,
        // and the whole parse then falls into the catch in prepareOldSignal.
        String avatar = "";
        int end_type = -1;
        String id = "";
        String name = "";
        String number = "";
        int status = -1;
        int type = -1;
        mJsonReader.beginObject();
        while (mJsonReader.hasNext()) {
            String key = mJsonReader.nextName();
            if ("avatar".equals(key)) {
                avatar = mJsonReader.nextString();
            } else if ("end_type".equals(key)) {
                end_type = mJsonReader.nextInt();
            } else if ("id".equals(key)) {
                id = mJsonReader.nextString();
            } else if ("name".equals(key)) {
                name = mJsonReader.nextString();
            } else if ("number".equals(key)) {
                number = mJsonReader.nextString();
            } else if ("status".equals(key)) {
                status = mJsonReader.nextInt();
            } else if ("type".equals(key)) {
                type = mJsonReader.nextInt();
            } else {
                mJsonReader.skipValue();
            }
        }
        mJsonReader.endObject();
        MessageSendBean.User user = new MessageSendBean.User();
        user.avatar = avatar;
        user.endType = end_type;
        user.id = id;
        user.name = name;
        user.number = number;
        user.status = status;
        user.type = type;
        return user;
    }
}
