/*
 * Turns the room server's broadcast, cached-broadcast, notice and cache-clear streams into local
 * PublishSubjects that other view models and the UI subscribe to. The constructor runs
 * subscribeObservers, which creates every subject before subscribing upstream, so upstream events
 * always land in an existing subject. Broadcasts are routed by their "key": desktop-sharing and
 * media-playing flags go to Boolean subjects, and any other key is forwarded only if the broadcast
 * white list contains it. onDestroy disposes the four upstream subscriptions and then completes
 * all twelve subjects, after which subscribers get no more items.
 */
package com.baijiayun.playback.viewmodel.impl;

import android.content.res.Resources;
import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPKVModel;
import com.baijiayun.playback.bean.models.LPSpeakInviteModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPBroadcastWhiteListUtil;
import com.baijiayun.playback.util.LPRxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class LPGlobalViewModel extends LPBaseViewModel {
    private Disposable broadcastSubscription;
    private Disposable cacheBroadcastSubscription;
    private Disposable announcementSubscription;
    private Disposable mockClearCacheSubscription;

    /**
     * Loaded once per instance when the view model is built. Every key without its own branch is
     * checked against it with List.contains, so matching depends on how LPKVModel defines
     * equality.
     */
    private List<LPKVModel> whiteList = LPBroadcastWhiteListUtil.getList();
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev; // 透传消息
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev; // 缓存透传消息
    private PublishSubject<LPMockClearCacheModel> publishSubjectMockClearCache;
    private PublishSubject<LPResRoomModel> publishSubjectPersonalSeek;
    private PublishSubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<Void> publishSubjectClassStart;
    private PublishSubject<Void> publishSubjectClassEnd;
    private PublishSubject<Void> publishSubjectClassSwitch;
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;

    public LPGlobalViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
        subscribeObservers();
    }

    /**
     * Each call creates fresh subjects and overwrites the Disposable fields. Subscribers that got
     * a subject from a getter before a second call stay on the replaced subject.
     */
    public void subscribeObservers() {
        publishSubjectAnnouncement = PublishSubject.create();
        publishSubjectMockClearCache = PublishSubject.create();
        publishSubjectForbidChatSelf = PublishSubject.create();
        publishSubjectForBroadcastRev = PublishSubject.create();
        publishSubjectForBroadcastCacheRev = PublishSubject.create();
        publishSubjectClassStart = PublishSubject.create();//用来发射上课的通知
        publishSubjectClassEnd = PublishSubject.create();
        publishSubjectOfShareDesktop = PublishSubject.create();
        publishSubjectOfPlayMedia = PublishSubject.create();
        publishSubjectOfSpeakInvite = PublishSubject.create();
        publishSubjectClassSwitch = PublishSubject.create();
        publishSubjectPersonalSeek = PublishSubject.create();

        // Live broadcasts are dispatched by key. Each branch has its own try block, so a malformed
        // value is printed and skipped instead of throwing out of the consumer, which would end
        // the stream.
        broadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(lpJsonModel -> {
                    // This line is outside the per-key try blocks, so a broadcast without a "key"
                    // field is read as key "" and does not end this subscription.
                    String key = lpJsonModel.data.has("key") ? lpJsonModel.data.get("key").getAsString() : "";
                    if ("share_desktop".equals(key)) {
                        try {
                            // Expects value to be an object with a boolean sharing field, e.g.
                            // {"sharing":true} emits true. A missing or non-object value throws,
                            // and nothing is emitted.
                            boolean sharing = lpJsonModel.data.get("value").getAsJsonObject().get("sharing").getAsBoolean();
                            publishSubjectOfShareDesktop.onNext(sharing);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("play_media".equals(key)) {
                        try {
                            // Same shape as share_desktop but reads the playing field. This
                            // subject also receives cached play_media state from the cache
                            // subscription below.
                            boolean playing = lpJsonModel.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                            publishSubjectOfPlayMedia.onNext(playing);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Every other key, including the empty key, is wrapped with its raw
                            // value. It is forwarded only when the white list contains an equal
                            // model; unlisted keys are dropped silently.
                            LPKVModel rev = new LPKVModel(key, lpJsonModel.data.get("value"));
                            if (whiteList.contains(rev)) {
                                publishSubjectForBroadcastRev.onNext(rev);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        // Cached broadcasts follow the same routing but have no share_desktop branch. A cached
        // share_desktop is therefore treated like any other key and passes only if white-listed.
        cacheBroadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastCache()
                .subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel lpJsonModel) throws Exception {
                        String key = lpJsonModel.data.has("key") ? lpJsonModel.data.get("key").getAsString() : "";
                        if ("play_media".equals(key)) {
                            try {
                                // An empty string value ends handling with no emission. If value
                                // is a JSON object or absent, this line throws instead; the
                                // ignored catch lets the object path below run.
                                if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception ignored) {

                            }

                            try {
                                boolean playing = lpJsonModel.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                                publishSubjectOfPlayMedia.onNext(playing);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Goes to the cache subject, not the live one, so live and cached
                                // pass-through messages reach different subscribers.
                                LPKVModel rev = new LPKVModel(key, lpJsonModel.data.get("value"));
                                if (whiteList.contains(rev)) {
                                    publishSubjectForBroadcastCacheRev.onNext(rev);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

        //公告
        announcementSubscription = getLPSDKContext().getRoomServer()
                .getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<LPResRoomNoticeModel>() {
                    @Override
                    public void accept(LPResRoomNoticeModel lpResRoomNoticeChangeModel) throws Exception {
                        // The notice-change and notice streams are merged, and subscribeOn and
                        // observeOn both use the io scheduler. Announcement subscribers are
                        // therefore called on an io thread and must switch threads before touching
                        // views.
                        publishSubjectAnnouncement.onNext(lpResRoomNoticeChangeModel);
                    }
                });

        // onBackpressureBuffer queues clear-cache events without a bound while the consumer lags,
        // so none is dropped.
        mockClearCacheSubscription = getLPSDKContext().getRoomServer()
                .getObservableOfMockClearCache()
                .onBackpressureBuffer()
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel roomClosedModel) throws Exception {
                        publishSubjectMockClearCache.onNext(roomClosedModel);
                    }
                });
    }

    public void onDestroy() {
        unSubscribeObservers();
    }

    /**
     * Upstream subscriptions are disposed first so no more events are pushed in. Completing every
     * subject afterwards sends onComplete to each current subscriber, and a completed
     * PublishSubject ignores later onNext calls.
     */
    private void unSubscribeObservers() {
        // 取消订阅请处理好资源回收
        LPRxUtils.dispose(broadcastSubscription);
        LPRxUtils.dispose(cacheBroadcastSubscription);
        LPRxUtils.dispose(announcementSubscription);
        LPRxUtils.dispose(mockClearCacheSubscription);

        publishSubjectAnnouncement.onComplete();
        publishSubjectMockClearCache.onComplete();
        publishSubjectPersonalSeek.onComplete();
        publishSubjectForbidChatSelf.onComplete();
        publishSubjectForBroadcastRev.onComplete();
        publishSubjectForBroadcastCacheRev.onComplete();
        publishSubjectClassStart.onComplete();
        publishSubjectClassEnd.onComplete();
        publishSubjectOfPlayMedia.onComplete();
        publishSubjectOfShareDesktop.onComplete();
        publishSubjectOfSpeakInvite.onComplete();
        publishSubjectClassSwitch.onComplete();
    }

    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }

    /**
     * 获取透传消息
     */
    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        // Returns the live subject itself. A PublishSubject does not replay, so a subscriber sees
        // only white-listed broadcasts that arrive after it subscribes, on whatever thread the
        // room server delivered them.
        return publishSubjectForBroadcastRev;
    }


    public PublishSubject<Boolean> getObservableOfPlayMedia() {
        // Fed by both the live and the cached play_media branches, so subscribers cannot tell
        // which of the two a value came from.
        return publishSubjectOfPlayMedia;
    }

    public PublishSubject<LPMockClearCacheModel> getPublishSubjectMockClearCache() {
        // In this document, the online-user and shape view models consume this subject, and each
        // clears its local state when an event arrives.
        return publishSubjectMockClearCache;
    }
}
