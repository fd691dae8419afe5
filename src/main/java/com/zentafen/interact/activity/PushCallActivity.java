package com.zentafen.interact.activity;

/**
 * A call that comes in through a push: the link's "channelId" parameter names the call.
 */
public abstract class PushCallActivity extends CallActivity {

    @Override
    protected void startCall() {
        mPresenter.findChannelInfo(getIntent().getData().getQueryParameter("channelId"), true);
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        showAlertSayHiDialog();
    }

    protected abstract void showAlertSayHiDialog();
}
