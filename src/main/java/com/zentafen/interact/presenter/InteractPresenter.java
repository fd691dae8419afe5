/*
 * Turns view requests into InteractModel calls: each public method takes the activity of the view
 * currently held in viewRef and passes the model a fixed string tag, the call's arguments, that
 * activity and this presenter as the reply target. The tags equal the method names.
 * GiftsDialog.findDataCallBack tells replies apart by comparing Result tags with "findGifts" and
 * "giveGift", so a tag here and the one a view checks must stay identical.
 */
package com.zentafen.interact.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.interact.model.InteractModel;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

public class InteractPresenter extends BasePresenter<IBaseView> {

    /**
     * Created once in the constructor and shared by every request this presenter makes.
     */
    private InteractModel model;

    public InteractPresenter() {
        model = new InteractModel();
    }

    public void findGifts(int page, int pageSize) {
        // When viewRef.get() returns null the request is dropped silently and no callback follows, so
        // callers cannot rely on a reply.
        if (viewRef.get() != null) {
            // The activity is read on each call rather than cached, so a request always uses the
            // view attached at that moment.
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findGifts("findGifts", mActivity, page, pageSize, this);
        }
    }

    public void giveGift(GiftInfo giftInfo, String targetId, String channelId) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.giveGift("giveGift", mActivity, giftInfo, targetId, channelId, this);
        }
    }

    public void findChannelInfo(String channelId, boolean isCall) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findChannelInfo("findChannelInfo", channelId, isCall, mActivity, this);
        }
    }

    public void signDraw(boolean refreshFlag) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.signDraw("signDraw", refreshFlag, mActivity, this);
        }
    }

    public void beforeConnect(String targetUserId, boolean isSystem) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.beforeConnect("beforeConnect", targetUserId, isSystem, mActivity, this);
        }
    }

    public void getNewCallData(String channelId, int page) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // The model's fourth argument is fixed at false here, so callers of this method cannot
            // choose it.
            model.getNewCallData("getNewCallData", channelId, page, false, mActivity, this);
        }
    }

    public void syncChatMessages(String targetId, String startTime, String endTime) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.syncChatMessages("syncChatMessages", targetId, startTime, endTime, mActivity, this);
        }
    }
}
