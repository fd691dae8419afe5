package com.zentafen.main.presenter;

import com.google.gson.JsonArray;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.main.model.ProfileModel;

/**
 * The framework's profile requests, each under its own name as tag; dropped while no view is
 * attached.
 */
public class ProfilePresenter extends BasePresenter<IBaseView> {

    private ProfileModel model = new ProfileModel();

    public void updateBasic(BasicInfo basicInfo) {
        if (viewRef.get() != null) {
            model.updateBasic("updateBasic", basicInfo, viewRef.get().getMyActivity(), this);
        }
    }

    /**
     * albums: [{url}], in the order shown.
     */
    public void updateAlbums(JsonArray albums) {
        if (viewRef.get() != null) {
            model.updateAlbums("updateAlbums", albums, viewRef.get().getMyActivity(), this);
        }
    }

    /**
     * contacts: [{type, value}] for the filled ones; the others are removed.
     */
    public void updateContacts(JsonArray contacts) {
        if (viewRef.get() != null) {
            model.updateContacts("updateContacts", contacts, viewRef.get().getMyActivity(), this);
        }
    }

    public void updatePassword(String oldPassword, String password) {
        if (viewRef.get() != null) {
            model.updatePassword("updatePassword", oldPassword, password, viewRef.get().getMyActivity(), this);
        }
    }
}
