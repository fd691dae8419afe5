package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.List;

/**
 * The sign-up wizard: shows the app's pages one after another over one record. Submit checks the
 * page (its network check, or its message), collects it and moves on; after the last page the
 * account is registered, stored, and the app's route opens in place of every earlier screen.
 */
public abstract class RegisterActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {
    protected BasicInfo basicInfo;
    private List<BaseRegisterFragment> pages;
    private View submitView;
    private String email;
    private String password;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        submitView = findViewById(R.id.activity_register_submit_bt);
        return true;
    }

    @Override
    protected void initViews() {
        pages = getRegisterFragment();
        for (BaseRegisterFragment page : pages) {
            page.setBasicInfo(basicInfo);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.activity_register_content_view, pages.get(0)).commit();
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        BaseRegisterFragment page = getCurrPageFragment();
        if (page.isNetworkCheck()) {
            page.startNetworkCheck();
            return;
        }
        String message = page.getMessage();
        if (message == null) {
            submitData();
        } else {
            UIHelper.showToast(message);
        }
    }

    /**
     * Collects the current page, then shows the next one or, after the last, registers.
     */
    public void submitData() {
        BaseRegisterFragment page = getCurrPageFragment();
        page.getBasicInfo();
        int next = pages.indexOf(page) + 1;
        if (next < pages.size()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_register_content_view, pages.get(next))
                    .addToBackStack(null).commit();
        } else {
            mPresenter.register(basicInfo, email, password);
        }
    }

    /**
     * A submit from the keyboard: only while submit is enabled.
     */
    public void submitPerformClick() {
        if (submitView.isEnabled()) {
            submitView.performClick();
        }
    }

    public void setSubmitViewEnable(boolean enable) {
        submitView.setEnabled(enable);
    }

    public BaseRegisterFragment getCurrPageFragment() {
        return (BaseRegisterFragment) getSupportFragmentManager().findFragmentById(R.id.activity_register_content_view);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            AppUserManager.Instance().saveLogin(result.getData());
            ARouter.getInstance().build(getRoutePath()).navigation(this);
            EventBusManager.Instance().post(new ActivityFinish(true));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * The pages, in order; called once basicInfo is set.
     */
    public abstract List<BaseRegisterFragment> getRegisterFragment();

    /**
     * The simple class name of the app's splash.
     */
    protected abstract String getSplashSimpleName();

    /**
     * The route opened once registered.
     */
    public abstract String getRoutePath();
}
