/*
 * Bridges the document list view model to a PPT fragment listener. start subscribes to
 * document-list and page-index changes and forwards them on the main thread; stop or destroy
 * disposes both subscriptions.
 */
package com.baijiayun.playback.viewmodel.impl;

import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.PPTVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {
    private DocListVM mDocListViewModel;
    private LPPPTFragmentInterface mListener;

    private Disposable docListSubscription;
    private Disposable pageChangeSubscription;

    public LPPPTViewModel(LPPPTFragmentInterface listener, LPSDKContext lpSdkContext, DocListVM docListViewModel) {
        super(lpSdkContext);
        mDocListViewModel = docListViewModel;
        mListener = listener;
    }

    @Override
    public void start() {
        // Up to 1000 pending items are buffered while the main thread lags. Every delivery checks
        // mListener for null first.
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged()
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(docListItemModels -> {
                    if (mListener != null) {
                        mListener.initDocList(docListItemModels);
                    }
                });
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex()
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (mListener != null) {
                            // When no current user is set, or the user is neither teacher nor
                            // assistant, setMaxPage gets the new index before updatePage shows it.
                            if (getLPSDKContext().getCurrentUser() == null || !getLPSDKContext().isTeacherOrAssistant()) {
                                mListener.setMaxPage(integer);
                            }
                            mListener.updatePage(integer, false);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        LPRxUtils.dispose(docListSubscription);
        LPRxUtils.dispose(pageChangeSubscription);
    }

    @Override
    public void destroy() {
        // Only disposes the subscriptions; the listener and doc list references are kept.
        stop();
    }
}
