package com.zentafen.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The private conversation the IM link rong://&lt;package&gt;/conversation/private?targetId=&amp;title=
 * opens: its history from the server (syncChatMessages), the messages that arrive while it is
 * open, and text sent through the IM. A non-VIP user may answer but not open a conversation: before
 * the other side has written, sending leads to the upgrade screen. Apps name their gender
 * dictionary for the other side's default avatar and the upgrade screen's event.
 */
public abstract class ConversationChatActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {
    private final RongIMClient.OnReceiveMessageWrapperListener receiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            if (message.getTargetId().equals(targetId)) {
                show(message);
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
            }
            return false;
        }
    };
    private String targetId;
    private MessagesAdapter adapter;
    private RecyclerView listView;
    private EditText inputEt;

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation_chat);
        Uri uri = getIntent().getData();
        targetId = uri == null ? null : uri.getQueryParameter("targetId");
        return targetId != null;
    }

    @Override
    protected void initViews() {
        ((Toolbar) findViewById(R.id.activity_header_tool_view)).setTitle(getIntent().getData().getQueryParameter("title"));
        listView = findViewById(R.id.conversation_chat_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter = new MessagesAdapter());
        inputEt = findViewById(R.id.conversation_chat_input_et);
        Tools.connectRong();
        RongIMClient.addOnReceiveMessageListener(receiveListener);
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
        mPresenter.syncChatMessages(targetId, "", "");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.conversation_chat_send_view).setOnClickListener(new ClickListener());
    }

    /**
     * Sends the text typed, unless it is empty.
     */
    @Override
    protected void onDelayClick(View v) {
        String text = inputEt.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (!AppUserManager.Instance().isVipFlag() && !answered()) {
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            return;
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                inputEt.setText("");
                show(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.showToast(R.string.conversation_send_failed);
            }
        });
    }

    private boolean answered() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.<Message>getItem(i).getSenderUserId())) {
                return true;
            }
        }
        return false;
    }

    private void show(Message message) {
        adapter.setData(Collections.singletonList(message), false);
        listView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            adapter.setData(RongIMClient.getInstance().parseMessages(result.getData()), true);
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        RongIMClient.removeOnReceiveMessageListener(receiveListener);
        super.onDestroy();
    }

    protected abstract int[] getGenderParams();

    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    /**
     * Text on the side of its sender, with the other side's avatar; other types as their provider
     * draws them.
     */
    private class MessagesAdapter extends UserItemAdapter<Message> {

        MessagesAdapter() {
            super(ConversationChatActivity.this, R.layout.conversation_message_item);
        }

        @Override
        public int getItemViewType(int position) {
            return this.<Message>getItem(position).getContent() instanceof TextMessage ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new RecyclerView.ViewHolder(new FrameLayout(mContext)) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void bindItem(View item, Message message) {
            if (item instanceof FrameLayout) {
                IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
                ((FrameLayout) item).removeAllViews();
                if (provider != null) {
                    ((FrameLayout) item).addView(provider.newView(mContext, (ViewGroup) item));
                    provider.bindView(((FrameLayout) item).getChildAt(0), 0, message.getContent(), message);
                }
                return;
            }
            boolean mine = !targetId.equals(message.getSenderUserId());
            ((LinearLayout) item).setGravity(mine ? Gravity.END : Gravity.START);
            ImageView avatarIv = item.findViewById(R.id.conversation_message_item_avatar_iv);
            avatarIv.setVisibility(mine ? View.GONE : View.VISIBLE);
            UserInfo user = RongIM.getInstance().getUserInfo(targetId);
            int gender = user == null || user.getExtra() == null ? 0 : Integer.parseInt(user.getExtra());
            showAvatar(avatarIv, user == null ? null : String.valueOf(user.getPortraitUri()), Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams()));
            ((TextView) item.findViewById(R.id.conversation_message_item_content_tv)).setText(((TextMessage) message.getContent()).getContent());
        }
    }
}
