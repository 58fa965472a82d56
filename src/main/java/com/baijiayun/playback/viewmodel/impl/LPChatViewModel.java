/*
 * Keeps a bounded, newest-last pool of replayed chat messages and tells listeners whenever that
 * pool changes. Each batch from the room server's message stream is parsed with a shared message
 * parser, appended to the pool, trimmed from the front to the size limit and then emitted through
 * a publish subject. A separate clear-cache stream empties the pool and emits it again. destroy
 * completes the change stream, drops both subscriptions and empties the pool.
 */
package com.baijiayun.playback.viewmodel.impl;

import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPChatMessageParser;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.ChatVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播聊天VM
 */
public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    // 缓存消息的数量上限
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 500;

    // 消息缓存池
    private ArrayList<IMessageModel> mMessagePool;

    // 数据源发生变化的监听器
    private PublishSubject<List<IMessageModel>> publishMessageChanged;

    // 消息列表订阅
    private Disposable subscriptionofMessageList;

    // 消息列表上限容量
    private int mMessagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;

    // 清空缓存的订阅
    private Disposable subscriptMockClearCache;


    /**
     * Created once in initObservables, so it is never null after construction; setExpressions
     * feeds it the expression list used by later parses.
     */
    private LPChatMessageParser messageParser;


    public LPChatViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
        mMessagePool = new ArrayList<>();
        initObservables();
        // The subject and parser must exist before the subscriptions start, because the first
        // message batch writes to both.
        subscribeObservers();
    }


    /*初始化model
     *消息分拣器
     */
    private void initObservables() {
        publishMessageChanged = PublishSubject.create();
        messageParser = new LPChatMessageParser();
    }

    /*发布订阅
     *构建message 监听器
     */
    private void subscribeObservers() {

        // There is no observeOn here, so each batch is handled on whatever thread the room server
        // emits on.
        subscriptionofMessageList = getLPSDKContext().getRoomServer().getObservableOfMessageList()
                .subscribe(new Consumer<List<LPMessageModel>>() {
                    @Override
                    public void accept(List<LPMessageModel> lpMessageModels) throws Exception {
                        for (LPMessageModel lpMessageModel : lpMessageModels) {
                            if (lpMessageModel.isPrivateChat()) {
                                continue;
                            }
                            // Only non-private messages are parsed, but every message in the
                            // batch, private ones included, is appended to the pool below.
                            lpMessageModel.parse(messageParser);
                        }
                        mMessagePool.addAll(lpMessageModels);
                        // Trimming runs before the emit, so listeners never see more than
                        // mMessagePoolSize entries.
                        trimMessagePool();
                        // Emits the pool list itself rather than a copy, so a listener holding it
                        // sees later appends and clears.
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

        // Merges the global clear-cache subject with the room server's clear-only stream; LATEST
        // keeps only the newest pending clear, and the clear is applied on the Android main
        // thread.
        subscriptMockClearCache = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache()
                .toFlowable(BackpressureStrategy.LATEST)
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfMockClearMessageOnly())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(@NonNull LPMockClearCacheModel clearCacheModel) throws Exception {
                        mMessagePool.clear();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

    }

    private void unSubscribeObservers() {
        // Completes the change stream first so listeners get onComplete before the sources are
        // disposed.
        publishMessageChanged.onComplete();
        LPRxUtils.dispose(subscriptionofMessageList);
        LPRxUtils.dispose(subscriptMockClearCache);
    }


    @Override
    public void setMessagePoolSize(int size) {
        // Clamps the limit to 100 through 1000: 50 becomes 100, 5000 becomes 1000, 300 stays 300.
        // A smaller limit only takes effect when the next batch triggers a trim.
        mMessagePoolSize = Math.max(100, Math.min(size, 1000));
    }

    @Override
    public int getMessageCount() {
        return mMessagePool.size();
    }

    @Override
    public IMessageModel getMessage(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= mMessagePool.size()) {
            return null;
        }
        return mMessagePool.get(index);
    }


    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return publishMessageChanged;
    }

    @Override
    public void setExpressions(List<LPExpressionModel> list) {
        if (messageParser != null) {
            messageParser.setExpressions(list);
        }
    }


    @Override
    public void destroy() {
        unSubscribeObservers();
        mMessagePool.clear();
    }


    /**
     * Drops the oldest messages from the front until the size equals the limit. With a limit of
     * 500 and 503 messages, three removals are made and true is returned; at or under the limit
     * nothing changes and false is returned.
     */
    private boolean trimMessagePool() {
        if (mMessagePool.size() <= mMessagePoolSize) {
            return false;
        }
        int count = mMessagePool.size() - mMessagePoolSize;
        for (; count > 0; count--) {
            mMessagePool.remove(0);
        }

        return true;
    }
}
