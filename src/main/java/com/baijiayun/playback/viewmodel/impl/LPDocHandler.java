/*
 * Builds the flat page list for replayed documents on its own worker thread and keeps the current
 * page index in step with it. Callers post add, delete, full-list and page-change requests into an
 * unbounded FIFO queue. The worker thread takes them one at a time and rewrites the two shared
 * observable holders it was given. Because only that thread writes them, requests are applied
 * strictly in the order they were posted. The thread starts in the constructor and stops on
 * destroy.
 */
package com.baijiayun.playback.viewmodel.impl;

import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPKVOSubject;
import com.baijiayun.playback.viewmodel.impl.LPDocListViewModel.DocModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class LPDocHandler {

    /**
     * One queued request: what selects the handler, and only the field that handler reads is
     * filled in.
     */
    private static final class Message {
        int what;
        List<LPResRoomDocListModel> docAddList;
        List<LPResRoomDocDelModel> docDelList;
        LPResRoomDocListModel docAll;
        LPResRoomDocListModel docListModel;
    }

    /**
     * An unbounded deque, so offer never blocks or fails; senders may call from any thread, and
     * only the worker thread takes from it.
     */
    private LinkedBlockingDeque<Message> mMessagesQueue = new LinkedBlockingDeque<>();

    private InnerThread mInnerThread;

    private LPKVOSubject<List<DocModel>> mDocList;
    private LPKVOSubject<Integer> mDocPageIndex;
    public LPDocHandler(LPSDKContext lpSDKContext, LPKVOSubject<List<DocModel>> mDocList, LPKVOSubject<Integer> mDocPageIndex) {
        this.mDocList = mDocList;
        this.mDocPageIndex = mDocPageIndex;
        // The thread starts here, so requests can be queued as soon as the handler is constructed.
        start();
    }

    private class InnerThread extends Thread {
        static final int WHAT_DOC_CLEAR = 0;
        static final int WHAT_DOC_ADD = 1;
        static final int WHAT_DOC_DEL = 2;
        static final int WHAT_DOC_ALL = 3;
        static final int WHAT_PAGE_CHANGE = 4;
        static final int WHAT_DOC_LIST = 5;

        @Override
        public void run() {
            // take blocks until a request arrives; an interrupt from destroy raises
            // InterruptedException and ends the loop.
            while (!this.isInterrupted()) {
                try {
                    Message msg = mMessagesQueue.take();
                    if (msg == null) {
                        continue;
                    }
                    switch (msg.what) {
                        case WHAT_DOC_ADD:
                            handleDocAdd(msg.docAddList);
                            break;
                        case WHAT_DOC_DEL:
                            handleDocDel(msg.docDelList);
                            break;
                        case WHAT_DOC_ALL:
                            handleDocAll(msg.docAll);
                            break;
                        case WHAT_PAGE_CHANGE:
                            handlePageChange(msg.docListModel);
                            break;
                    }

                } catch (InterruptedException e) {
                    break;
                }
            }
        }


        /**
         * Returns the model's url unchanged.
         */
        private String docUrlWithModelAndScreen(DocModel model) {
            return model.url;
        }

        /**
         * Appends pages to a copy of the current list and publishes the copy once at the end, so
         * observers see one change per batch.
         */
        private final void handleDocAdd(List<LPResRoomDocListModel> list) {
            List<DocModel> newList = new ArrayList<DocModel>(mDocList.getParameter());
            // 遍历消息，分别进行缓存
            for (LPResRoomDocListModel item : list) {
                // A full-list item replaces the shared list through handleDocAll, and the working
                // copy is reloaded from it so that later items in the batch are appended after the
                // new list.
                if (item.messageType.equals("doc_all_res")) {//针对doc_all_res类型直接处理在重新添加
                    handleDocAll(item);
                    newList.clear();
                    newList.addAll(mDocList.getParameter());
                    continue;
                }
                if (item.doc.pageInfoModel != null) {
                    if (item.doc.pageInfoModel.isDoc) {
                        // A paged document becomes one entry per page; with urlPrefix "p" and
                        // totalPages 2 the urls are "p_1.png" and "p_2.png".
                        for (int i = 0; i < item.doc.pageInfoModel.totalPages; i++) {
                            DocModel keyDoc = new DocModel();
                            keyDoc.docId = item.doc.id;
                            // page is the entry's position in the flat list, so it continues from
                            // the current size; if four entries exist, the next pages get 4, 5 and
                            // so on.
                            keyDoc.page = newList.size();
                            keyDoc.index = i;
                            keyDoc.name = item.doc.name;
                            keyDoc.width = item.doc.pageInfoModel.width;
                            keyDoc.height = item.doc.pageInfoModel.height;
                            keyDoc.pptUrl = item.doc.pptUrl;
                            keyDoc.url = item.doc.pageInfoModel.urlPrefix + "_" + (i + 1) + ".png";
                            keyDoc.url = docUrlWithModelAndScreen(keyDoc);
                            newList.add(keyDoc);
                        }
                    } else {
                        // A document that is not paged becomes a single entry whose url comes
                        // straight from its page info.
                        DocModel keyDoc = new DocModel();
                        keyDoc.docId = item.doc.id;
                        keyDoc.page = newList.size();
                        keyDoc.index = 0;

                        keyDoc.name = item.doc.name;
                        keyDoc.number = item.doc.number;
                        keyDoc.pptUrl = item.doc.pptUrl;

                        keyDoc.url = item.doc.pageInfoModel.url;
                        keyDoc.width = item.doc.pageInfoModel.width;
                        keyDoc.height = item.doc.pageInfoModel.height;
                        keyDoc.url = docUrlWithModelAndScreen(keyDoc);
                        newList.add(keyDoc);
                    }
                } else if (item.doc.pageList != null && item.doc.pageList.length > 0) {
                    for (int i = 0; i < item.doc.pageList.length; i++) {
                        DocModel m = new DocModel();
                        m.docId = item.doc.id;
                        m.number = item.doc.number;
                        m.name = item.doc.name;
                        m.page = newList.size();
                        m.index = i;
                        m.height = item.doc.pageList[i].height;
                        m.width = item.doc.pageList[i].width;
                        m.pptUrl = item.doc.pptUrl;
                        m.url = item.doc.pageList[i].url;
                        m.url = docUrlWithModelAndScreen(m);
                        newList.add(m);
                    }
                } else {
                    // 没有页面信息的课件，停止处理后续消息
                    break;
                }
            }
            // Entries built before an item with no page info are still published, even though the
            // rest of the batch is skipped.
            mDocList.setParameter(newList);
        }

        /**
         * Removes every page of each deleted document, keeps the current-page index pointing at
         * the same page where possible, and renumbers page fields to match the new positions.
         */
        private final void handleDocDel(List<LPResRoomDocDelModel> list) {
            List<DocModel> newList = new ArrayList<DocModel>(mDocList.getParameter());

            // An empty list has nothing to remove and is not republished.
            if (newList.size() == 0) return;

            for (LPResRoomDocDelModel item : list) {
                // Earlier entries may have removed every page.
                if (newList.size() == 0) break;
                // Looked up again for each delete entry, so the current page index must be within
                // the list at this point.
                DocModel currDoc = newList.get(mDocPageIndex.getParameter());
                boolean currDeleted = false;
                for (Iterator<DocModel> iter = newList.iterator(); iter.hasNext(); ) {
                    DocModel doc = iter.next();
                    if (currDoc.docId.equals(item.docId)) {
                        currDeleted = true;
                    }
                    if (doc.docId.equals(item.docId)) {
                        iter.remove();
                    }
                }

                //如果包含当前页面则定位到第零页，否则跟着当前页
                if (currDeleted) {
                    mDocPageIndex.setParameter(0);
                } else {
                    // For example, with [A0, A1, B0, B1] and B1 current, deleting A leaves [B0,
                    // B1] and moves the index from 3 to 1.
                    mDocPageIndex.setParameter(newList.indexOf(currDoc));
                }

                //修正页码
                for (int i = 0; i < newList.size(); i++) {
                    // After removals, page must again equal the list position that handleDocAdd
                    // relies on.
                    newList.get(i).page = i;
                }
            }
            mDocList.setParameter(newList);
        }

        /**
         * Rebuilds the whole list from a full document listing, dropping anything held before.
         */
        private final void handleDocAll(LPResRoomDocListModel model) {
            // The full list replaces the one held before.
            List<DocModel> newList = new ArrayList<DocModel>();
            // A null model or null docList leaves both the list and the page index untouched.
            if (model != null && model.docList != null) {
                int index = 0;
                for (int j = 0; j < model.docList.size(); j++) {
                    LPDocumentModel doc = model.docList.get(j);
                    // Each document's pageInfoModel is read without a null check, so the full
                    // listing must carry page info for every document.
                    if (doc.pageInfoModel.isDoc) {
                        for (int i = 0; i < doc.pageInfoModel.totalPages; i++) {
                            DocModel keyDoc = new DocModel();
                            keyDoc.docId = doc.id;
                            keyDoc.page = newList.size();
                            keyDoc.index = i;
                            keyDoc.name = doc.name;
                            keyDoc.number = doc.number;
                            keyDoc.width = doc.pageInfoModel.width;
                            keyDoc.height = doc.pageInfoModel.height;
                            keyDoc.pptUrl = doc.pptUrl;
                            keyDoc.url = doc.pageInfoModel.urlPrefix + "_" + (i + 1) + ".png";
                            keyDoc.url = docUrlWithModelAndScreen(keyDoc);
                            // index always equals the entry's list position. With doc A of 3 pages
                            // followed by single-page doc B, a model naming B at page 0 sets the
                            // index to 3.
                            if (keyDoc.docId.equals(model.docId) && keyDoc.index == model.page) {
                                mDocPageIndex.setParameter(index);
                            }
                            newList.add(keyDoc);
                            index += 1;
                        }
                    } else {
                        DocModel keyDoc = new DocModel();
                        keyDoc.docId = doc.id;
                        keyDoc.page = newList.size();
                        keyDoc.index = 0;
                        keyDoc.name = doc.name;
                        keyDoc.number = doc.number;
                        keyDoc.url = doc.pageInfoModel.url;
                        keyDoc.width = doc.pageInfoModel.width;
                        keyDoc.height = doc.pageInfoModel.height;
                        keyDoc.pptUrl = doc.pptUrl;
                        keyDoc.url = docUrlWithModelAndScreen(keyDoc);
                        if (keyDoc.docId.equals(model.docId) && keyDoc.index == model.page) {
                            mDocPageIndex.setParameter(index);
                        }
                        newList.add(keyDoc);
                        index += 1;
                    }
                }
                // The page index may already have been set above, before observers receive the new
                // list.
                mDocList.setParameter(newList);
            }
        }

        /**
         * Selects the first entry whose document id and in-document page match the model. If none
         * matches, the index stays as it was.
         */
        private void handlePageChange(LPResRoomDocListModel model) {
            List<DocModel> list = mDocList.getParameter();
            for (int i = 0; i < list.size(); i++) {
                DocModel doc = list.get(i);
                if (model.docId.equals(doc.docId) && model.page == doc.index) {
                    mDocPageIndex.setParameter(i);
                    break;
                }
            }
        }
    }

    public void sendMessageDocClear() {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_DOC_CLEAR;
        mMessagesQueue.offer(msg);
    }

    public void sendMessageDocAdd(List<LPResRoomDocListModel> list) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_DOC_ADD;
        // Copies the caller's list so that later changes by the caller do not affect the queued
        // request.
        msg.docAddList = new ArrayList<>(list);
        mMessagesQueue.offer(msg);
    }

    public void sendMessageDocDel(List<LPResRoomDocDelModel> list) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_DOC_DEL;
        msg.docDelList = new ArrayList<>(list);
        mMessagesQueue.offer(msg);
    }

    public void sendMessageDocAll(LPResRoomDocListModel model) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_DOC_ALL;
        msg.docAll = model;
        mMessagesQueue.offer(msg);
    }

    public void sendMessagePageChanged(LPResRoomDocListModel model) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_PAGE_CHANGE;
        msg.docListModel = model;
        mMessagesQueue.offer(msg);
    }

    /**
     * In the constructor mInnerThread is still null, so only a fresh thread is created and
     * started.
     */
    private void start() {
        if (mInnerThread != null && mInnerThread.getState() != Thread.State.NEW) {
            mInnerThread.interrupt();
        }
        mInnerThread = new InnerThread();
        mInnerThread.start();
    }

    public void destroy() {
        // An interrupt ends the worker loop; requests still in the queue are not processed.
        if (mInnerThread != null) {
            mInnerThread.interrupt();
        }
    }

}
