package com.zentafen.interact.activity;

/**
 * A call that comes in through the IM: the "channelId" extra names the call the invitation
 * carried.
 */
public abstract class RemoteCallActivity extends CallActivity {

    @Override
    protected void startCall() {
        mPresenter.findChannelInfo(getIntent().getStringExtra("channelId"), true);
    }
}
