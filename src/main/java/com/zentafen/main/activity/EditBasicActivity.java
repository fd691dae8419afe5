/*
 * Shows the signed-in user's basic profile, passed in as "userInfo", and lets only the nickname
 * change. A tap opens the shared text editor for a result, and the returned nickname updates the
 * local copy and the label. Tapping the header's right view sends the whole copy to the server. On
 * success the cached user's nickname is updated, the Me tab is told to refresh, and the screen
 * closes.
 */
package com.zentafen.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.ProfilePresenter;

/**
 * The basic information of "userInfo": the nickname is edited through /app/EditDataActivity and
 * saved; gender, birthday and place are shown.
 */
public abstract class EditBasicActivity extends BaseMvpActivity<IBaseView, ProfilePresenter> implements IBaseView {
    /**
     * Request code that lets onActivityResult recognise the nickname editor's result.
     */
    private static final int NICK_NAME_REQUEST = 1;
    /**
     * Local copy edited by this screen and sent whole on save. It must be in the intent, because
     * initViews reads it at once.
     */
    private BasicInfo userInfo;
    private TextView nickNameTv;
    private View rightView;

    /**
     * {gender dictionary id, detail type}.
     */
    protected abstract int[] getGenderParams();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_basic);
        return true;
    }

    @Override
    protected void initViews() {
        userInfo = getIntent().getParcelableExtra("userInfo");
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_basic_info);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        nickNameTv = findViewById(R.id.activity_edit_basic_nick_name_tv);
        nickNameTv.setText(userInfo.getNickName());
        ((TextView) findViewById(R.id.activity_edit_basic_gender_tv)).setText(Tools.getGenderName(userInfo.getGender(), getGenderParams()));
        ((TextView) findViewById(R.id.activity_edit_basic_birthday_tv)).setText(userInfo.getBirthday());
        ((TextView) findViewById(R.id.activity_edit_basic_location_tv)).setText(
                UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName()));
    }

    @Override
    protected void initListener() {
        nickNameTv.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v == nickNameTv) {
            // The same limits as the sign-up's nickname page.
            ARouter.getInstance().build("/app/EditDataActivity").withString("title", getString(R.string.lab_name))
                    .withString("content", userInfo.getNickName()).withInt("minLength", 6).withInt("maxLength", 20)
                    .navigation(this, NICK_NAME_REQUEST);
        } else {
            // Saves the current copy, including a nickname changed in the editor but not yet sent.
            mPresenter.updateBasic(userInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the nickname request changes anything; a cancelled editor keeps
        // the current nickname.
        if (requestCode == NICK_NAME_REQUEST && resultCode == Activity.RESULT_OK) {
            // Only the local copy changes here; nothing reaches the server until the right view is
            // tapped.
            userInfo.setNickName(data.getStringExtra("nickName"));
            nickNameTv.setText(userInfo.getNickName());
        }
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            BaseUserInfo me = AppUserManager.Instance().getBaseUserInfo();
            // The cached user gets only the new nickname, the one field this screen can change.
            me.setNickName(userInfo.getNickName());
            // Stored back so that other screens reading the cached user see the new name.
            AppUserManager.Instance().setUserInfo(me);
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.Me});
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
