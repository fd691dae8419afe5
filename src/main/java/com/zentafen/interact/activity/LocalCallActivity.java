package com.zentafen.interact.activity;

/**
 * The call the user makes to the user of the "userInfo" extra.
 */
public abstract class LocalCallActivity extends CallActivity {

    @Override
    protected void startCall() {
        objUserInfo = getIntent().getParcelableExtra("userInfo");
        mPresenter.beforeConnect(objUserInfo.getUserId(), false);
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        showAlertSayHiDialog();
    }

    protected abstract void showAlertSayHiDialog();
}
