/*
 * Shows the user passed as "appUserInfo" with a large photo and one button. Until the hi is said,
 * the button asks the card presenter to say hi. A successful reply marks the hi as said, posts a
 * SayHiInfo, opens the chat through startChatActivity and closes this screen. If "isSayHi" is
 * already true, the button opens the chat at once.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * Says hi to the user of "appUserInfo" and goes on to the chat; with "isSayHi" the hi was already
 * said, and the button goes straight to the chat.
 */
public abstract class SayHiActivity extends BaseMvpActivity<IBaseView, CardPresenter> implements IBaseView {
    protected BaseUserInfo appUserInfo;
    protected ImageView typeIv;
    protected TextView ageTv;
    /**
     * Decides the button's label and action; it becomes true once the server accepts the hi.
     */
    private boolean isSayHi;
    private Button sayHiBt;

    protected abstract int[] getGenderParams();

    protected abstract void startChatActivity();

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        appUserInfo = getIntent().getParcelableExtra("appUserInfo");
        isSayHi = getIntent().getBooleanExtra("isSayHi", false);
        setContentView(R.layout.activity_say_hi);
        // Reports false when the intent carries no user, since every later step reads appUserInfo.
        return appUserInfo != null;
    }

    @Override
    protected void initViews() {
        typeIv = findViewById(R.id.activity_say_hi_type_iv);
        ageTv = findViewById(R.id.activity_say_hi_age_tv);
        sayHiBt = findViewById(R.id.activity_say_hi_bt);
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(appUserInfo.getNickName());
        ((TextView) findViewById(R.id.activity_say_hi_nick_tv)).setText(appUserInfo.getNickName());
        // The header's right action has no use on this screen, so it is hidden.
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        sayHiBt.setText(isSayHi ? R.string.lab_chat : R.string.lab_say_hi);
        // The gender's large default image is shown until the size-300 crop has loaded.
        int placeholder = Tools.getUserGenderAvatarBigImg(appUserInfo.getGender(), getGenderParams());
        Glide.with(this).load(appUserInfo.getCropUrl(300)).apply(new RequestOptions().placeholder(placeholder).centerCrop())
                .into((ImageView) findViewById(R.id.activity_say_hi_avatar_iv));
    }

    @Override
    protected void initListener() {
        sayHiBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (isSayHi) {
            startChatActivity();
            finish();
        } else {
            // A failed request leaves isSayHi false, so the next tap tries again.
            mPresenter.sayHi(appUserInfo.getUserId(), true);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Set before leaving, so the flag matches what the server accepted.
            isSayHi = true;
            // obj is whatever the presenter returned with the reply, passed on unchanged.
            EventBusManager.Instance().post(new SayHiInfo((String) obj));
            startChatActivity();
            finish();
        } else {
            // On failure the screen stays open and shows the server's message or a generic network
            // error.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
