/*
 * Sorts each batch of whiteboard shape messages from the room server into clear-all, add, update
 * and delete groups and hands them to a shape receiver listener. start wires both subscriptions.
 * The shape list stream is handled on the thread that delivers it. The global clear-cache subject
 * is handled on the main thread and also calls deleteAllShape. destroy disposes both, and
 * requestPageAllShape only forwards a request to the room server.
 */
package com.baijiayun.playback.viewmodel.impl;

import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.ShapeVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {


    private Disposable subscriptionOfShapeList;
    private Disposable wbShapeMockClearSubscription;

    /**
     * Used without a null check in both handlers, so it must be set before start.
     */
    private LPShapeReceiverListener shapeReceiver;

    public LPShapeViewModel(LPSDKContext lpSDKContext, LPShapeReceiverListener shapeReceiverListener) {
        super(lpSDKContext);
        this.shapeReceiver = shapeReceiverListener;
    }

    @Override
    public void start() {

        subscriptionOfShapeList = getLPSDKContext().getRoomServer().getObservableOfShapeList().subscribe(new Consumer<List<LPResRoomShapeListModel>>() {
            @Override
            public void accept(List<LPResRoomShapeListModel> list) throws Exception {
                List<LPResRoomShapeListModel> addList = new ArrayList<>();
                List<LPResRoomShapeListModel> deleteList = new ArrayList<>();
                List<LPResRoomShapeListModel> updateList = new ArrayList<>();
                // The last clear-all message in the batch wins. It is passed to deleteAllShape
                // before any other group.
                LPResRoomShapeListModel deleteAll = null;

                for(LPResRoomShapeListModel shapModel : list) {

                    switch (shapModel.getMessageType()) {
                        // 收到添加图元通知
                        case "shape_add":
                            addList.add(shapModel);
                            Log.d("SAEngine", "shapModel: " + shapModel.shape.id + "," + shapModel.shape.number);
                            break;
                        // 收到删除图元通知
                        case "shape_del":
                            // Every pending add, update and delete collected so far in this batch
                            // is discarded. Messages after it in the same batch are still
                            // collected.
                            if (TextUtils.isEmpty(shapModel.shapeId)) {
                                // 说明是清屏
                                deleteList.clear();
                                addList.clear();
                                updateList.clear();
                                deleteAll = shapModel;
                                break;
                            }
                            // A pending add equal to this message, by the model's equality, is
                            // removed so the receiver is not asked to add it in this batch. The
                            // delete is recorded anyway.
                            if (addList.contains(shapModel)) {
                                addList.remove(shapModel);
                            }
                            if (deleteList.contains(shapModel)) {
                                updateList.remove(shapModel);
                            }
                            deleteList.add(shapModel);
                            break;

                        // 某页所有图形
                        case "shape_all_res":
                            // Empty or null page lists are dropped. A full page snapshot goes to
                            // addShape together with single-shape adds.
                            if (shapModel.shapeList != null && shapModel.shapeList.size() > 0) {
                                addList.add(shapModel);
                            }
                            break;
                        case "shape_update":
                            // Same rule for updates: only messages carrying a non-empty shapeList
                            // are passed on.
                            if(shapModel.shapeList != null && shapModel.shapeList.size() > 0){
                                updateList.add(shapModel);
                            }
                            break;
                        case "shape_laser":
                            // Laser messages overwrite the shape's id and number with fixed
                            // values, so every laser update refers to one and the same shape for
                            // the receiver.
                            shapModel.shape.id  = "laser";
                            shapModel.shape.number = "laser_shape";
                            addList.add(shapModel);
                            break;
                    }
                }

                // Once the whole batch is sorted, the receiver is called in the order clear-all,
                // adds, updates, deletes.
                if(deleteAll != null) {
                    shapeReceiver.deleteAllShape(deleteAll);
                }
                if(!addList.isEmpty()) {
                    shapeReceiver.addShape(addList);
                }
                if(!updateList.isEmpty()) {
                    shapeReceiver.updateShape(updateList);
                }
                if(!deleteList.isEmpty()) {
                    shapeReceiver.deleteShape(deleteList);
                }

            }
        });

        wbShapeMockClearSubscription = getLPSDKContext()
                .getGlobalVM().getPublishSubjectMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel clearCacheModel) throws Exception {
                        // A clear-cache event is passed straight to deleteAllShape as the model,
                        // on the main thread, with no shape batch needed.
                        shapeReceiver.deleteAllShape(clearCacheModel);
                    }
                });

    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(wbShapeMockClearSubscription);
        LPRxUtils.dispose(subscriptionOfShapeList);
    }

    @Override
    public void requestPageAllShape(String shapeIdList, int pageIndex) {
        // Passes the arguments through unchanged; nothing is returned here.
        getLPSDKContext().getRoomServer().requestShapeAll(shapeIdList, pageIndex);
    }

}
