/*
 * Routes a new user from the splash screen. The e-mail button opens registration through the
 * subclass's startRegisterActivity, and the login button routes to the login screen. The Facebook
 * and Google buttons start a provider sign-in whose result reaches thirdLogin. thirdLogin keeps
 * the identity type, id and name in fields and asks SignPresenter to check them. findDataCallBack
 * then either saves the login and moves on, or hands those kept fields to registration when the
 * server answers NOT_REGISTERED.
 */
package com.zentafen.sign.activity.splash;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * The splash: sign up with an e-mail, log in, or sign in with Facebook or Google. A third-party
 * account the server knows is signed in, an unknown one goes to the app's registration. Whenever
 * the splash shows with a session (at start, or back from the login), it goes on to the main screen.
 */
public abstract class SplashActivity3 extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {
    /**
     * Identity types sent to the server by thirdLogin and passed to startRegisterActivity;
     * TYPE_EMAIL always goes with a null id and name.
     */
    public static final int TYPE_EMAIL = 1, TYPE_FACEBOOK = 2, TYPE_GOOGLE = 3;
    /**
     * Kept from the latest thirdLogin because findDataCallBack receives only the server's Result,
     * not the account that was checked.
     */
    private int identityType;
    private String openId;
    private String nickName;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        return true;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListener() {
        View.OnClickListener listener = new ClickListener();
        // All four buttons share one listener instance, and onDelayClick branches on these same
        // ids.
        for (int id : new int[]{R.id.activity_splash_email_bt, R.id.activity_splash_login_bt, R.id.activity_splash_facebook_bt, R.id.activity_splash_google_bt}) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a login finished on the login screen also lands here and
        // forwards to the main screen once a token is stored.
        if (!StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        ARouter.getInstance().build("/app/MainActivity").navigation(this);
        // The splash is finished so that back from the main screen does not return to it.
        finish();
    }

    @Override
    protected void onDelayClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_splash_email_bt) {
            startRegisterActivity(TYPE_EMAIL, null, null);
        } else if (id == R.id.activity_splash_login_bt) {
            ARouter.getInstance().build("/app/LoginActivity").navigation(this);
        } else if (id == R.id.activity_splash_facebook_bt) {
            // Both provider callbacks hand back an id and a name, and thirdLogin treats a null id
            // as a failed sign-in.
            LoginManager.getInstance().logIn(this, (userId, name) -> thirdLogin(TYPE_FACEBOOK, userId, name));
        } else if (id == R.id.activity_splash_google_bt) {
            FirebaseAuth.getInstance().signInWithGoogle(this, (uid, name) -> thirdLogin(TYPE_GOOGLE, uid, name));
        }
    }

    private void thirdLogin(int identityType, String openId, String nickName) {
        // No id means the provider gave no account, so no request is sent and only a toast is
        // shown.
        if (openId == null) {
            UIHelper.showToast(R.string.sign_in_failed);
            return;
        }
        // Stored before the request so they are still available when findDataCallBack runs for
        // this answer.
        this.identityType = identityType;
        this.openId = openId;
        this.nickName = nickName;
        mPresenter.thirdLogin(identityType, openId);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Sign-in needs both the success flag and code 200. For example, a success flag with code
        // 1002 falls through to the NOT_REGISTERED branch.
        if (result.isSuccess() && result.getCode() == 200) {
            AppUserManager.Instance().saveLogin(result.getData());
            startMainActivity();
        } else if (result.getCode() == SignPresenter.NOT_REGISTERED) {
            // Uses the fields from the latest thirdLogin; before any third-party sign-in they
            // still hold 0 and null.
            startRegisterActivity(identityType, openId, nickName);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Opens the app's registration for an account the server does not know yet.
     */
    protected abstract void startRegisterActivity(int identityType, String openId, String nickName);
}
