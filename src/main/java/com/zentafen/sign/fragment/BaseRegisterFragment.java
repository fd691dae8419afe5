package com.zentafen.sign.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.sign.activity.RegisterActivity;

/**
 * One page of the sign-up wizard over the wizard's record. The wizard asks the page whether it
 * checks with the server (isNetworkCheck, startNetworkCheck), what is wrong with it (getMessage,
 * null when valid), and for its part of the record (getBasicInfo).
 */
public abstract class BaseRegisterFragment<V extends IBaseView, P extends BasePresenter<V>> extends NormalBaseFragment {
    protected BasicInfo basicInfo;
    protected P mPresenter;
    protected View.OnClickListener clickListener = new ClickListener();
    private Dialog dialog;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public RegisterActivity getRegisterActivity() {
        return (RegisterActivity) getActivity();
    }

    public FragmentActivity getMyActivity() {
        return getActivity();
    }

    /**
     * The loading dialog, until dismissDialog().
     */
    protected void showDialog(boolean cancelable) {
        dialog = new Dialog(mActivity);
        dialog.setCancelable(cancelable);
        dialog.setContentView(new ProgressBar(mActivity));
        dialog.show();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public abstract P createPresenter();

    public abstract String getMessage();

    public abstract BasicInfo getBasicInfo();

    public abstract boolean isNetworkCheck();

    public void startNetworkCheck() {
    }

    @Override
    public void onDestroy() {
        mPresenter.detach();
        super.onDestroy();
    }
}
