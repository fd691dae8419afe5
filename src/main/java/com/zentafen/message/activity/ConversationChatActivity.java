/*
 * Runs a one-to-one chat for the targetId in the opening link. On start it connects the IM client,
 * registers a receive listener, clears unread status and asks InteractPresenter for the stored
 * history. findDataCallBack parses that history and shows it as a replacement list. An incoming
 * message from the target is appended unless one with the same send time and sender is already
 * listed. Sent text is appended after the IM confirms it. The adapter's list is the shared state
 * behind the duplicate check, the check that the target has written, and scrolling. Subclasses
 * supply gender avatar parameters and the upgrade screen's event.
 */
package com.zentafen.message.activity;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.activity.CallActivity;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.BaseUserInfo;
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

import java.util.Collections;
import java.util.List;

/**
 * The conversation of the IM link rong://&lt;package&gt;/conversation/private?targetId=&amp;title=: its
 * history from the server, the messages that arrive, text sent through the IM. A non-VIP user may
 * answer but not open a conversation: sending first leads to the upgrade screen.
 */
public abstract class ConversationChatActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {
    /**
     * Kept in a field so onDestroy can remove the same instance that initViews added.
     */
    private final RongIMClient.OnReceiveMessageWrapperListener receiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            // Messages from other conversations are left alone. For this one, unread status is
            // cleared on each arrival because the conversation is already on screen.
            if (message.getTargetId().equals(targetId)) {
                // The history may hold it already: the IM delivers what was not fetched before.
                if (!shown(message)) {
                    show(Collections.singletonList(message), false);
                }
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
        targetId = getIntent().getData().getQueryParameter("targetId");
        // Without a targetId the create step returns false. A missing title only leaves the
        // toolbar title empty.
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
        findViewById(R.id.conversation_chat_gift_view).setOnClickListener(new ClickListener());
        findViewById(R.id.conversation_chat_call_view).setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.conversation_chat_gift_view) {
            CallActivity.showGiftsDialog(this, targetId, null, 1);
            return;
        }
        if (v.getId() == R.id.conversation_chat_call_view) {
            // The call screen gets a BaseUserInfo with only the target id and the link's title as
            // nickname.
            BaseUserInfo peer = new BaseUserInfo();
            peer.setUserId(targetId);
            peer.setNickName(getIntent().getData().getQueryParameter("title"));
            ARouter.getInstance().build("/app/LocalCallActivity").withParcelable("userInfo", peer).navigation(this);
            return;
        }
        // The text is trimmed, so input made only of spaces is ignored and the trimmed text is
        // what is sent.
        String text = inputEt.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // A VIP can always send. Anyone else can send only once the loaded list holds a message
        // from targetId. For example, with a history of only the user's own messages, the tap
        // opens the upgrade screen and the input stays as typed.
        if (!AppUserManager.Instance().isVipFlag() && !answered()) {
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            return;
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        // The input is cleared only on success, so after an error the text remains for another
        // try. The message shown is the one the IM returns on success.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                inputEt.setText("");
                show(Collections.singletonList(message), false);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.showToast(R.string.conversation_send_failed);
            }
        });
    }

    /**
     * Scans the whole adapter for any message sent by targetId; this runs on each send by a
     * non-VIP user.
     */
    private boolean answered() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.<Message>getItem(i).getSenderUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two messages count as the same when their send time and sender id match; message ids are not
     * compared.
     */
    private boolean shown(Message message) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Message item = adapter.getItem(i);
            if (item.getSentTime() == message.getSentTime() && message.getSenderUserId().equals(item.getSenderUserId())) {
                return true;
            }
        }
        return false;
    }

    private void show(List<Message> messages, boolean replace) {
        // Called with true for the server history and false for single new messages, then scrolls
        // to the last item.
        adapter.setData(messages, replace);
        listView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // A failed history request leaves the list unchanged and shows no toast.
        if (result.isSuccess() && result.getCode() == 200) {
            show(RongIMClient.getInstance().parseMessages(result.getData()), true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the IM client from calling into this screen after it is
        // destroyed.
        RongIMClient.removeOnReceiveMessageListener(receiveListener);
        super.onDestroy();
    }

    protected abstract int[] getGenderParams();

    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    /**
     * Text on its sender's side, the other side's with its avatar; other types as their provider
     * draws them.
     */
    private class MessagesAdapter extends UserItemAdapter<Message> {

        MessagesAdapter() {
            // Layout id 0 is passed because onCreateViewHolder below makes a bare FrameLayout for
            // each row, and bindItem fills it.
            super(ConversationChatActivity.this, 0);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new FrameLayout(mContext)) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void bindItem(View item, Message message) {
            ViewGroup row = (ViewGroup) item;
            // Rows are recycled, so the previous content is removed before the new message is
            // bound.
            row.removeAllViews();
            // A message type with a registered provider is drawn by that provider. Text is drawn
            // here only when no provider exists, and any other type leaves the row empty.
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
            if (provider != null) {
                row.addView(provider.newView(mContext, row));
                provider.bindView(row.getChildAt(0), 0, message.getContent(), message);
            } else if (message.getContent() instanceof TextMessage) {
                LinearLayout textRow = (LinearLayout) getLayoutInflater().inflate(R.layout.conversation_message_item, row, false);
                row.addView(textRow);
                // A message counts as the user's own when the sender is not the target. Own text
                // sits at the end side with its avatar hidden.
                boolean mine = !targetId.equals(message.getSenderUserId());
                textRow.setGravity(mine ? Gravity.END : Gravity.START);
                ImageView avatarIv = textRow.findViewById(R.id.conversation_message_item_avatar_iv);
                avatarIv.setVisibility(mine ? View.GONE : View.VISIBLE);
                // The avatar is always the target's, taken from the IM user cache. Its extra is
                // read as the gender number, 0 when the user or the extra is missing; a
                // non-numeric extra throws NumberFormatException.
                UserInfo user = RongIM.getInstance().getUserInfo(targetId);
                int gender = user == null || user.getExtra() == null ? 0 : Integer.parseInt(user.getExtra());
                RequestOptions options = RequestOptions.circleCropTransform().placeholder(Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams()));
                // With no cached user the model is null, so Glide shows the gender placeholder
                // instead.
                Glide.with(mContext).load(user == null ? null : String.valueOf(user.getPortraitUri())).apply(options).into(avatarIv);
                ((TextView) textRow.findViewById(R.id.conversation_message_item_content_tv)).setText(((TextMessage) message.getContent()).getContent());
            }
        }
    }
}
