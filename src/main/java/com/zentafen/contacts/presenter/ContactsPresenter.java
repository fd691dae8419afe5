package com.zentafen.contacts.presenter;

import com.zentafen.contacts.model.ContactsModel;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * The requests of the message, contacts, blocked and recommended screens: a list's answer is
 * tagged with its path, the others with their method's name.
 */
public class ContactsPresenter extends BasePresenter<IBaseView> {

    private final ContactsModel model = new ContactsModel();

    /**
     * One page of the users the server lists at a path of {@link com.zentafen.library.utils.Constants}.
     */
    public void findUsers(String path, int page) {
        if (viewRef.get() != null) {
            model.findUsers(path, path, page, viewRef.get().getMyActivity(), this);
        }
    }

    public void unblockUser(String userId) {
        if (viewRef.get() != null) {
            model.unblockUser("unblockUser", userId, viewRef.get().getMyActivity(), this);
        }
    }

    /**
     * How many people near the user the server recommends; show puts up the loading dialog.
     */
    public void nearByStatusBar(boolean show) {
        if (viewRef.get() != null) {
            model.nearByStatusBar("nearByStatusBar", show, viewRef.get().getMyActivity(), this);
        }
    }
}
