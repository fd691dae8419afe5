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
        if (wef.get() != null) {
            model.joinRoom("joinRoom", roomId, wef.get().getMyActivity(), this);
        }
    }

    public void leaveRoom(String roomId) {
        if (wef.get() != null) {
            model.leaveRoom("leaveRoom", roomId, wef.get().getMyActivity(), this);
        }
    }
}
