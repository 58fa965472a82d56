/*
 * Keeps a local roster of online students (visitors included) and assistants, updated from batches
 * of user-in, user-out and user-count messages from the room server. After each batch it
 * republishes the roster as one ordered list. That list is the teacher (when one is known and the
 * current user is not the teacher), then assistants, then the current user unless they are the
 * teacher, then students. getUserCount and getUser use the same teacher rule but include the
 * current user only while their status is Online. The constructor subscribes before asking the
 * server for users, and a clear-cache event from the global view model empties both lists.
 */
package com.baijiayun.playback.viewmodel.impl;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomUserListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.OnlineUserVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class LPOnlineUsersViewModel extends LPBaseViewModel implements OnlineUserVM {

    private PublishSubject<List<IUserModel>> psOnlineUserList;
    private PublishSubject<Integer> publishSubjectUserCount;

    private Disposable userListSubscription;
    private Disposable mockClearCacheSubscription;

    /**
     * Page size for the single requestUserMore call made by the constructor.
     */
    private static int SIZE_PER_PAGE = 30;

    /**
     * Both rosters are synchronized wrappers because the user-list handler runs on the room
     * server's delivery thread, while the clear-cache handler runs on the main thread.
     */
    private List<LPUserModel> studentArray = Collections.synchronizedList(new Vector<LPUserModel>());
    private List<LPUserModel> assistantArray = Collections.synchronizedList(new Vector<LPUserModel>());

    public LPOnlineUsersViewModel(LPSDKContext lpSDKContext, LPGlobalViewModel globalViewModel) {
        super(lpSDKContext);

        psOnlineUserList = PublishSubject.create();
        publishSubjectUserCount = PublishSubject.create();
        userListSubscription = getLPSDKContext().getRoomServer().getObservableOfUserList()
                .subscribe(new Consumer<List<LPResRoomUserListModel>>() {
                    @Override
                    public void accept(List<LPResRoomUserListModel> lpResRoomUserListModels) throws Exception {

                        // Only the last user_count_change in a batch is kept. A batch with counts
                        // 10 then 12 emits just 12, once, after the roster is updated.
                        LPResRoomUserListModel userCountModel = null;

                        for (LPResRoomUserListModel model : lpResRoomUserListModels) {
                            // 操作列表

                            switch (model.messageType) {
                                case "user_in":
                                    // Users of any other type, such as the teacher, are not stored
                                    // here. An equal user arriving twice is added twice, since the
                                    // lists allow duplicates.
                                    if (model.user.getType() == PBConstants.LPUserType.Student || model.user.getType() == PBConstants.LPUserType.Visitor) {
                                        studentArray.add(model.user);
                                    } else if (model.user.getType() == PBConstants.LPUserType.Assistant) {
                                        assistantArray.add(model.user);
                                    }
                                    break;
                                case "user_out":
                                    // The message's user type is not checked, so removal is tried
                                    // on both lists. It relies on LPUserModel equality, and remove
                                    // drops only the first equal entry.
                                    studentArray.remove(model.user);
                                    assistantArray.remove(model.user);
                                    break;
                                case "user_count_change":
                                    userCountModel = model;
                                    break;
                            }

                        }

                        // 统计人数
                        if (userCountModel != null) {
                            publishSubjectUserCount.onNext(userCountModel.userCount);
                        }

                        // Called for every batch, even one holding only a count change, so
                        // subscribers always receive a fresh full list.
                        notifyListChange();
                    }
                });

        // The clear runs on the main thread. No list is published after clearing, so subscribers
        // keep the old list until the next user batch arrives.
        mockClearCacheSubscription = globalViewModel.getPublishSubjectMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel clearCacheModel) throws Exception {
                        studentArray.clear();
                        assistantArray.clear();
                    }
                });

        // Issued last, once the user-list subscriber is in place.
        getLPSDKContext().getRoomServer().requestUserMore(SIZE_PER_PAGE);
    }


    @Override
    public void destroy() {
        // Clears local state, completes both subjects so subscribers end, then disposes the two
        // upstream subscriptions.
        studentArray.clear();
        assistantArray.clear();
        psOnlineUserList.onComplete();
        publishSubjectUserCount.onComplete();
        LPRxUtils.dispose(mockClearCacheSubscription);
        LPRxUtils.dispose(userListSubscription);
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return psOnlineUserList;
    }

    @Override
    public int getUserCount() {
        int count = 0;
        // Example: a teacher is known, the current user is an online student, and 2 assistants and
        // 5 students are stored. That gives 1 + 1 + 7 = 9. When the current user is the teacher,
        // this check skips them and only the Online check below can count them.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != PBConstants.LPUserType.Teacher) {
            count++;
        }

        // 作为自己的判定
        if (getLPSDKContext().getCurrentUser().status == PBConstants.LPUserState.Online) {
            count++;
        }

        count += studentArray.size() + assistantArray.size();

        return count;
    }

    @Override
    public PublishSubject<Integer> getPublishSubjectUserCount() {
        return publishSubjectUserCount;
    }

    @Override
    public IUserModel getUser(int position) {
        // Positions follow getUserCount's layout, so any position at or past the count returns
        // null.
        if (position >= getUserCount()) {
            return null;
        }
        int assistantSize = assistantArray.size();
        boolean haveTeacher = getLPSDKContext().getTeacherUser() != null;
        boolean haveSelfInfo = getLPSDKContext().getCurrentUser().status == PBConstants.LPUserState.Online;


        // With no known teacher, or when self is the teacher, positions start with assistants.
        // Example: 2 assistants, self online, students [A, B]. Slots 0-1 are assistants, 2 is
        // self, 3 is A and 4 is B.
        if (!haveTeacher || getLPSDKContext().getCurrentUser().type == PBConstants.LPUserType.Teacher) {
            // 无老师，或者自己是老师

            if (position < assistantSize) {
                // 是 assistant array 里面
                return assistantArray.get(position);
            } else {
                // student?
                int studentIndex = position - assistantSize;
                if (studentIndex == 0 && haveSelfInfo) {
                    // 如果 student index =0 而且自己在线，则返回自己
                    return getLPSDKContext().getCurrentUser();
                } else if (studentIndex == 0 && !haveSelfInfo) {
                    // 如果 student index=0, 而且自己不在线，则返回 student 里面的
                    return studentArray.get(0);
                } else {
                    if (haveSelfInfo) {
                        // 自己在线，占了第一个学生位置，所以 student array 里的下标比 student index 要小 1
                        return studentArray.get(studentIndex - 1);
                    } else {
                        return studentArray.get(studentIndex);
                    }
                }

            }
        } else {
            // 有老师，.而且自己不是老师
            if (position == 0) {
                // With a teacher and self not the teacher, position 0 is the teacher and every
                // later slot shifts by one. Example: 2 assistants, self online, students [A, B,
                // C]. Slots 1-2 are assistants and 3 is self, since (3 - 2) - 1 = 0. Slot 6 gives
                // student index 3, read as C at studentArray index 2.
                return getLPSDKContext().getTeacherUser();
            } else if (position - 1 < assistantSize) {
                // 是 assistant array 里面
                return assistantArray.get(position - 1);
            } else {
                // student?
                int studentIndex = (position - assistantSize) - 1;
                if (studentIndex == 0 && haveSelfInfo) {
                    // 如果 student index =0 而且自己在线，则返回自己
                    return getLPSDKContext().getCurrentUser();
                } else if (studentIndex == 0 && haveSelfInfo) {
                    return studentArray.get(0);
                } else {
                    if (haveSelfInfo) {
                        // 自己在线，占了第一个学生位置，所以 student array 里的下标比 student index 要小 1
                        return studentArray.get(studentIndex - 1);
                    } else {
                        // 自己不在线，student index 即 student array 里的下标
                        return studentArray.get(studentIndex);
                    }
                }
            }
        }
    }

    @Override
    public IUserModel getUserById(String userId) {
        // While no teacher is known, only the assistants and students are searched.
        if (null != getLPSDKContext().getTeacherUser() && getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
            return getLPSDKContext().getTeacherUser();
        } else {
            // Assistants are searched before students, and the first user whose id equals userId
            // is returned. Returns null when nobody matches.
            for (LPUserModel user : assistantArray) {
                if (user.getUserId().equals(userId)) {
                    return user;
                }
            }
            for (LPUserModel user : studentArray) {
                if (user.getUserId().equals(userId)) {
                    return user;
                }
            }
        }
        return null;
    }


    private void notifyListChange() {
        // A new list is built on every call, so each emission is a separate list that later roster
        // changes do not alter.
        List<IUserModel> array = new ArrayList<>();

        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != PBConstants.LPUserType.Teacher) {
            array.add(getLPSDKContext().getTeacherUser());
        }

        array.addAll(assistantArray);

        // Self is added whenever they are not the teacher, whatever their status. getUserCount, by
        // contrast, requires Online.
        if (getLPSDKContext().getCurrentUser().type != PBConstants.LPUserType.Teacher) {
            array.add(getLPSDKContext().getCurrentUser());
        }
        //从学生list中剔除自己
        if (studentArray.contains(getLPSDKContext().getCurrentUser())) {
            studentArray.remove(getLPSDKContext().getCurrentUser());
        }
        array.addAll(studentArray);

        // Emitted on the thread that delivered the user batch; no scheduler switch is applied.
        psOnlineUserList.onNext(array);
    }
}
