/*
 * Exposes the replayed document pages and the current page index as observable values for the
 * playback UI. It subscribes to the room server's document message stream and reduces each batch
 * to at most one add request and one page-change request. It hands these to a document handler,
 * whose worker thread rewrites the two shared observable holders created here. Readers get the
 * current values directly or subscribe to their changes.
 */
package com.baijiayun.playback.viewmodel.impl;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPKVOSubject;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.DocListVM;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点播课件VM
 */
public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * One entry of the flat page list: page is its position in the whole list, while index is the
     * page number inside its own document.
     */
    public static class DocModel {
        public String docId;
        public int page;
        public int index;
        public String name;
        public String number;
        public int width;
        public int height;
        public String url;
        public String pptUrl;
    }

    /**
     * Both holders are shared with mDocHandler, which writes them on its worker thread; this class
     * reads and exposes them.
     */
    private LPKVOSubject<List<DocModel>> mDocList;
    private LPKVOSubject<Integer> docPageIndex;
    private Disposable docListSubscription;
    private LPDocHandler mDocHandler;
    private LPResRoomDocListModel lastPageChangeModel = null;

    public LPDocListViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);

        mDocList = new LPKVOSubject<>(new ArrayList<DocModel>());
        docPageIndex = new LPKVOSubject<>(0);
        // Constructing the handler starts its worker thread, so it exists before the subscription
        // below can deliver any messages.
        mDocHandler = new LPDocHandler(lpSDKContext, mDocList, docPageIndex);
        initDocObservables();
    }


    /**
     * 当课件列表发生变化时，返回数据源的可观察对象
     */
    @Override
    public Flowable<List<DocModel>> getObservableOfDocListChanged() {
        // Each call builds a new Flowable that follows changes to the list holder.
        return mDocList.newObservableOfParameterChanged();
    }

    /**
     * 当课件页码发生变化时，返回课件页码的可观察对象
     */
    @Override
    public Flowable<Integer> getObservableOfDocPageIndex() {
        return docPageIndex.newObservableOfParameterChanged();
    }

    @Override
    public List<DocModel> getDocList() {
        return mDocList.getParameter();
    }

    @Override
    public int getDocPageIndex() {
        // Negative indices are reported as 0.
        return Math.max(0, this.docPageIndex.getParameter());
    }

    @Override
    public void destroy() {
        // Stops the handler's worker thread and the room server subscription.
        mDocHandler.destroy();
        LPRxUtils.dispose(docListSubscription);
    }

    //初始化课件，需要订阅点播信令服务的可观察对象，获取课件消息类型
    private void initDocObservables() {

        // Each batch is reduced in order: adds are collected, a delete cancels an add already
        // collected in this same batch, a full listing replaces everything collected so far, and
        // only the last page change is kept.
        docListSubscription = getLPSDKContext().getRoomServer().getObservableOfDocList().subscribe(new Consumer<List<LPResRoomDocListModel>>() {

            @Override
            public void accept(final List<LPResRoomDocListModel> list) throws Exception {

                final List<LPResRoomDocListModel> addList = Collections.synchronizedList(new ArrayList<LPResRoomDocListModel>());

                LPResRoomDocListModel pageChangeModel = null;
                for (final LPResRoomDocListModel model : list) {
                    switch (model.messageType) {
                        case "doc_add":
                            addList.add(model);
                            break;
                        case "doc_del":
                            // Removes the first collected add whose document id matches, then
                            // breaks at once, since continuing the for-each after a removal would
                            // throw ConcurrentModificationException.
                            for (LPResRoomDocListModel item : addList) {//add清除del message
                                if (item.doc.id.equals(model.docId)) {
                                    addList.remove(item);
                                    break;
                                }
                            }
                            break;
                        case "doc_all_res":
                            // Earlier adds are dropped because the full listing already replaces
                            // the whole list.
                            addList.clear();
                            addList.add(model);
                            break;
                        case "page_change":
                            // For example, the batch [add A, add B, del A, page change X, page
                            // change Y] sends add [B] and then page change Y.
                            pageChangeModel = model;
                            break;
                    }
                }

                // The add is queued before the page change, so the FIFO worker looks up the page
                // in the updated list.
                if (addList.size() > 0)
                    mDocHandler.sendMessageDocAdd(addList);
                if (pageChangeModel != null)
                    mDocHandler.sendMessagePageChanged(pageChangeModel);

            }
        });

    }


}
