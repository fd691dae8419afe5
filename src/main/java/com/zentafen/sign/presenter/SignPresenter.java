package com.zentafen.sign.presenter;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.sign.model.SignModel;

/**
 * Sign-in and sign-up requests, tagged "login", "thirdLogin", "register" and "checkName".
 */
public class SignPresenter extends BasePresenter<IBaseView> {
    /**
     * The server's code for a third-party account it does not know yet.
     */
    public static final int NOT_REGISTERED = 1002;

    private final SignModel model = new SignModel();

    public void login(String email, String password) {
        if (viewRef.get() != null) {
            model.login("login", email, password, viewRef.get().getMyActivity(), this);
        }
    }

    public void thirdLogin(int identityType, String openId) {
        if (viewRef.get() != null) {
            model.thirdLogin("thirdLogin", identityType, openId, viewRef.get().getMyActivity(), this);
        }
    }

    public void register(BasicInfo basicInfo, String email, String password) {
        if (viewRef.get() != null) {
            model.register("register", basicInfo, email, password, viewRef.get().getMyActivity(), this);
        }
    }

    /**
     * The answer's data is "true" when the name is free.
     */
    public void checkName(String nickName, boolean showProgressbar) {
        if (viewRef.get() != null) {
            model.checkName("checkName", nickName, showProgressbar, viewRef.get().getMyActivity(), this);
        }
    }
}
