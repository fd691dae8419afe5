package com.zentafen.interact.view;

import com.zentafen.interact.R;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * The user must say hi before calling: the button opens the chat with the user. The "title"
 * argument, when given, replaces the default title.
 */
public abstract class SayHiCommunicationDialog extends CallPromptDialog {
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String getTitle() {
        String title = requireArguments().getString("title");
        return title != null ? title : getString(R.string.call_say_hi_first, userInfo.getNickName());
    }

    @Override
    protected int getOperateText() {
        return R.string.call_say_hi;
    }

    @Override
    protected void onOperate() {
        UIHelper.startChatActivity(Tools.getCacheRongUser(userInfo));
        if (onClickListener != null) {
            onClickListener.onOperateClick();
        }
    }

    public interface OnClickListener {
        void onOperateClick();
    }
}
