package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * Log in with an e-mail and a password. On success the user is stored and every screen but the
 * splash closes; the splash, shown again with a session, goes on to the main screen.
 */
public abstract class LoginActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {
    private EditText emailEt;
    private EditText passwordEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        return true;
    }

    @Override
    protected void initViews() {
        emailEt = findViewById(R.id.activity_login_email_et);
        passwordEt = findViewById(R.id.activity_login_password_et);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.activity_login_bt).setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        mPresenter.login(emailEt.getText().toString().trim(), passwordEt.getText().toString());
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            AppUserManager.Instance().saveLogin(result.getData());
            EventBusManager.Instance().post(new ActivityFinish(true, getSplashSimpleName()));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * The simple class name of the app's splash.
     */
    protected abstract String getSplashSimpleName();
}
