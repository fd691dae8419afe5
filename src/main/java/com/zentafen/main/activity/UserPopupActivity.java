/*
 * Shows a small screen about another user, read from the JSON in the opening link's userInfo query
 * parameter into the subclass's ObjectUserInfo type. The chat button opens a chat with that user
 * and then closes the screen; the close button only closes it.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * A screen a push link opens about another user, given as the JSON query parameter "userInfo":
 * a title, the user's name and a button that opens the chat with the user.
 */
public abstract class UserPopupActivity extends BaseActivity {
    protected ObjectUserInfo objectUserInfo;
    private final int titleResId;

    protected UserPopupActivity(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_popup);
        // getData is used without a check, so the activity must be started with a link. A missing
        // userInfo parameter makes Gson return null, and onMyCreate then returns false.
        objectUserInfo = (ObjectUserInfo) new Gson().fromJson(getIntent().getData().getQueryParameter("userInfo"), getObjectUserClass());
        return objectUserInfo != null;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.user_popup_title_tv)).setText(titleResId);
        ((TextView) findViewById(R.id.user_popup_name_tv)).setText(objectUserInfo.getNickName());
    }

    @Override
    protected void initListener() {
        findViewById(R.id.user_popup_chat_view).setOnClickListener(new ClickListener());
        findViewById(R.id.user_popup_close_view).setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Both buttons reach finish. Only the chat button first starts the chat, with the user
        // built by Tools.getCacheRongUser.
        if (v.getId() == R.id.user_popup_chat_view) {
            UIHelper.startChatActivity(Tools.getCacheRongUser(objectUserInfo));
        }
        finish();
    }

    /**
     * Lets a subclass parse into its own type. The cast in onMyCreate expects the result to be an
     * ObjectUserInfo.
     */
    protected abstract Class getObjectUserClass();
}
