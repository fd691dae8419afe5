/*
 * Forwards the room join and leave requests to the model under the tags "joinRoom" and
 * "leaveRoom", with the presenter itself as the callback.
 */
package com.zentafen.room.presenter;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.room.model.RoomModel;

/**
 * The room requests, tagged by their names.
 */
public class RoomPresenter extends BasePresenter<IBaseView> {
    private final RoomModel model = new RoomModel();

    public void joinRoom(String roomId) {
        // Nothing is sent once the view is gone, since the request needs the view's activity.
        if (viewRef.get() != null) {
            model.joinRoom("joinRoom", roomId, viewRef.get().getMyActivity(), this);
        }
    }

    public void leaveRoom(String roomId) {
        if (viewRef.get() != null) {
            model.leaveRoom("leaveRoom", roomId, viewRef.get().getMyActivity(), this);
        }
    }
}
