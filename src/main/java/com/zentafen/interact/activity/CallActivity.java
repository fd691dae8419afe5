/*
 * Runs the screen of one video call, made or received. startCall, from a subclass, sends the
 * set-up request; findDataCallBack takes the channel from its answer and either joins at once and
 * sends the IM invitation (beforeConnect) or waits for answerView to be tapped. The engine's
 * callbacks mark the call connected and ended, each starting the report service, and after the end
 * a FindCoinsMinutes event fetches the call's minutes and coins for the status line. The connected
 * flag keeps the connect report to one, and ended makes the hang-up button close the screen.
 */
package com.zentafen.interact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.interact.service.CallReportService;
import com.zentafen.interact.utils.AsyncCallReport;
import com.zentafen.interact.view.GiftsDialog;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * A video call with one user: set up with the server, held in the call engine's channel, each
 * change of its status reported, and its minutes and coins shown once it ended.
 */
public abstract class CallActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView, AgoraEngineManager.CallListener {
    /**
     * Set by the subclass in startCall or from the channel answer's "userInfo"; null until one of
     * them fills it.
     */
    protected BaseUserInfo objUserInfo;
    /**
     * Null until the channel answer arrives; while it is null the hang-up button only closes the
     * screen.
     */
    protected String channelId;
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView statusTv;
    private View answerView;
    private View giftView;
    /**
     * Turns true on the first peer join only, so later joins send no further connect report.
     */
    private boolean connected;
    /**
     * Set by hangUp; from then the hang-up button only closes the screen and onDestroy sends no
     * end report.
     */
    private boolean ended;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call);
        return true;
    }

    @Override
    protected void initViews() {
        avatarIv = findViewById(R.id.activity_call_avatar_iv);
        nameTv = findViewById(R.id.activity_call_name_tv);
        statusTv = findViewById(R.id.activity_call_status_tv);
        answerView = findViewById(R.id.activity_call_answer_view);
        giftView = findViewById(R.id.activity_call_gift_view);
        // startCall may set objUserInfo, as LocalCallActivity does, so it runs before showUser.
        startCall();
        showUser();
    }

    @Override
    protected void initListener() {
        answerView.setOnClickListener(new ClickListener());
        giftView.setOnClickListener(new ClickListener());
        findViewById(R.id.activity_call_hang_up_view).setOnClickListener(new ClickListener());
    }

    /**
     * Sends the request that sets the call up: beforeConnect for a call the user makes,
     * findChannelInfo for one that comes in.
     */
    protected abstract void startCall();

    protected abstract int[] getGenderParams();

    /**
     * The server wants the user to say hi first; the title is its message.
     */
    protected abstract void showAlertSayHiDialog(String title);

    protected abstract void showBuyCoinsDialog();

    /**
     * Skipped while the user is unknown; called again once the channel answer brings "userInfo".
     */
    private void showUser() {
        if (objUserInfo != null) {
            nameTv.setText(objUserInfo.getNickName());
            Tools.loadAvatar(avatarIv, objUserInfo, getGenderParams());
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v == answerView) {
            join();
        } else if (v == giftView) {
            // A channel's type 0 opens the call's coins dialog when the gift finds too few coins.
            showGiftsDialog(this, objUserInfo.getUserId(), channelId, 0);
        } else if (ended || channelId == null) {
            finish();
        } else {
            hangUp();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        boolean ok = result.isSuccess() && result.getCode() == 200;
        // The summary is matched by tag first, so a failed summary neither shows an error nor
        // closes the screen.
        if ("getNewCallData".equals(result.getTag())) {
            if (ok) {
                // Only the first entry of "dataList" is read, and a missing field counts as 0:
                // {"minutes":3} shows 3 minutes and 0 coins.
                JsonObject call = JsonParser.parseString(result.getData()).getAsJsonObject().getAsJsonArray("dataList").get(0).getAsJsonObject();
                statusTv.setText(getString(R.string.call_summary, call.has("minutes") ? call.get("minutes").getAsInt() : 0,
                        call.has("coins") ? call.get("coins").getAsInt() : 0));
            }
        } else if (ok) {
            // Any other successful answer is the call's channel, from beforeConnect or
            // findChannelInfo.
            JsonObject channel = JsonParser.parseString(result.getData()).getAsJsonObject();
            channelId = channel.get("channelId").getAsString();
            objUserInfo = new Gson().fromJson(channel.get("userInfo"), ObjectUserInfo.class);
            showUser();
            // The caller joins at once and then invites; the callee is shown ringing and joins
            // when answerView is tapped.
            if ("beforeConnect".equals(result.getTag())) {
                join();
                // The invitation: the callee opens the call from the channel it carries.
                GeneralCallMessage invitation = new GeneralCallMessage(1, result.getData(), "CallMsg");
                // No callbacks are passed, so this screen is not told how the send went.
                RongIM.getInstance().sendMessage(Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, invitation), null, null, null);
            } else {
                statusTv.setText(R.string.call_ringing);
                answerView.setVisibility(View.VISIBLE);
            }
        } else if (result.getCode() == 20003) {
            showAlertSayHiDialog(result.getMsg());
        } else if (result.getCode() == 20001) {
            showBuyCoinsDialog();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
            finish();
        }
    }

    private void join() {
        answerView.setVisibility(View.GONE);
        statusTv.setText(R.string.call_waiting);
        // This activity gets the engine's onUserJoined and onUserOffline.
        AgoraEngineManager.Instance().joinChannel(channelId, this);
    }

    @Override
    public void onUserJoined(int uid) {
        if (!connected) {
            connected = true;
            statusTv.setText(R.string.call_connected);
            giftView.setVisibility(View.VISIBLE);
            report("connect");
        }
    }

    @Override
    public void onUserOffline(int uid) {
        // The peer leaving ends the call the same way as the hang-up button.
        hangUp();
    }

    private void hangUp() {
        // Set first, so the FindCoinsMinutes event and onDestroy see the call as over.
        ended = true;
        AgoraEngineManager.Instance().leaveChannel();
        answerView.setVisibility(View.GONE);
        giftView.setVisibility(View.GONE);
        statusTv.setText(R.string.call_ended);
        report("end");
    }

    private void report(String event) {
        // Each status change goes to CallReportService as a CallStatusInfo of the event name and
        // channel.
        Intent intent = new Intent(this, CallReportService.class);
        intent.putExtra("callStatusInfo", new CallStatusInfo(event, channelId));
        UIHelper.startService(intent);
    }

    /**
     * Opens the gifts dialog for the user; with a call's channel the gift goes as a call message and
     * the peer cannot be asked for one. A gift that finds too few coins opens the coins dialog of
     * the given type (0 reads as a call's, any other as a gift's).
     */
    public static void showGiftsDialog(FragmentActivity activity, String targetId, String channelId, int coinsPayType) {
        GiftsDialog dialog = (GiftsDialog) ARouter.getInstance().build("/app/GiftsDialog").withString("targetId", targetId)
                .withString("channelId", channelId).withBoolean("showAskForFlag", channelId == null).navigation();
        dialog.setOnSendListener(new GiftsDialog.OnSendListener() {
            @Override
            public void onSendSuccess(RefreshCallEvent refreshCallEvent, String sendMsg) {
            }

            @Override
            public void onInsufficientBalance() {
                ((DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").withInt("type", coinsPayType).navigation())
                        .show(activity.getSupportFragmentManager(), "coinsPayDialog");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "giftsDialog");
    }

    /**
     * The ended call was charged: show what it took.
     */
    public void onEventMainThread(FindCoinsMinutes event) {
        // Events that arrive while the call is on are ignored.
        if (ended) {
            mPresenter.getNewCallData(channelId, 1);
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected void onDestroy() {
        // Closed during the call: the end is still reported, without waiting for the answer.
        if (!ended && AgoraEngineManager.Instance().isCalling()) {
            AgoraEngineManager.Instance().leaveChannel();
            new AsyncCallReport().execute(new CallStatusInfo("end", channelId));
        }
        super.onDestroy();
    }
}
