/*
 * Builds the message tab from three sources: the IM client's conversation list, the server's match
 * list fetched through the contacts presenter, and the call history page added as a child
 * fragment. initViews wires both lists and a radio group that swaps the chats and calls
 * containers. loadData opens the IM session and requests the first page of matches, and
 * findDataCallBack sends each response, by its tag, to the near-by bar or to the matches adapter.
 * The conversation list is read again from the IM client on every resume and on every received
 * message, through a listener added in initViews and removed in onDestroyView.
 */
package com.zentafen.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The message tab: the people-nearby bar (to the recommended users), the matches, the IM's
 * conversations with their unread counts, and on a second tab the calls (/app/VideoCallFragment).
 * It opens the IM session when it loads. Apps supply the matches adapter and the user type.
 */
public abstract class MessageFragment extends BaseMvpFragment<IBaseView, ContactsPresenter> implements IBaseView {
    /**
     * Each received message, including each one of an offline batch, reloads the whole
     * conversation list rather than updating a single row.
     */
    private final RongIMClient.OnReceiveMessageWrapperListener receiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            showConversations();
            return false;
        }
    };
    /**
     * Typed as the base adapter because the subclass chooses its item type; findDataCallBack fills
     * it with the parsed page.
     */
    private GeneralRecyclerAdapter matchesAdapter;
    private ConversationsAdapter conversationsAdapter;
    /**
     * Kept as a field because findDataCallBack sets its text and visibility once the request
     * returns.
     */
    private TextView nearByTv;

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        View chatsLayout = rootView.findViewById(R.id.message_chats_layout);
        View callsLayout = rootView.findViewById(R.id.message_calls_layout);
        ((RadioGroup) rootView.findViewById(R.id.message_tab_view)).setOnCheckedChangeListener((group, checkedId) -> {
            chatsLayout.setVisibility(checkedId == R.id.message_tab_chats ? View.VISIBLE : View.GONE);
            callsLayout.setVisibility(checkedId == R.id.message_tab_calls ? View.VISIBLE : View.GONE);
        });
        nearByTv = rootView.findViewById(R.id.message_near_by_tv);
        nearByTv.setOnClickListener(new ClickListener());
        RecyclerView matchesView = rootView.findViewById(R.id.message_matches_view);
        matchesView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // The subclass supplies the adapter, and it is assigned here, before any request can reach
        // findDataCallBack.
        matchesView.setAdapter(matchesAdapter = getMatchesAdapter(mActivity));
        RecyclerView conversationsView = rootView.findViewById(R.id.message_conversations_view);
        conversationsView.setLayoutManager(new LinearLayoutManager(mActivity));
        conversationsView.setAdapter(conversationsAdapter = new ConversationsAdapter(mActivity));
        // The page outlives the tab's view: it is added once.
        if (getChildFragmentManager().findFragmentById(R.id.message_calls_layout) == null) {
            // The commit is asynchronous, so the calls page appears after this method returns, not
            // during it.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.message_calls_layout, (Fragment) ARouter.getInstance().build("/app/VideoCallFragment").navigation()).commit();
        }
        // Paired with the removal in onDestroyView; when the view is created again, the same
        // listener object is added again.
        RongIMClient.addOnReceiveMessageListener(receiveListener);
    }

    @Override
    protected void loadData() {
        // Opens the IM session before the first match request; the conversation list itself is
        // read in onResume, not here.
        Tools.connectRong();
        // Asks for page 1 of matches; the answer returns through findDataCallBack with a tag other
        // than the near-by one.
        mPresenter.findUsers(Constants.FIND_MATCHES_URL, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a chat shows the list as the IM client now
        // holds it.
        showConversations();
    }

    private void showConversations() {
        // Replaces all of the adapter's rows with the IM client's current list on each call.
        conversationsAdapter.setData(RongIMClient.getInstance().getConversationList(), true);
    }

    @Override
    protected void onDelayClick(View v) {
        // Any view routed here, such as the near-by bar, opens the recommended-users screen by its
        // route path, with no extras.
        ARouter.getInstance().build("/app/RecommendUsersActivity").navigation();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Failures and codes other than 200 are dropped without a message, and the views keep what
        // they already show.
        if (!result.isSuccess() || result.getCode() != 200) {
            return;
        }
        // The tag picks the branch; any tag other than the near-by one is read as a page of
        // matches.
        if ("nearByStatusBar".equals(result.getTag())) {
            // Reads only the count field of the data object. For example, a count of 3 shows the
            // bar with the formatted text, and 0 hides it.
            int count = JsonParser.parseString(result.getData()).getAsJsonObject().get("count").getAsInt();
            nearByTv.setText(getString(R.string.message_near_by, count));
            nearByTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Builds PageDates<T> at runtime, with T taken from the subclass, because the element
            // type cannot be written here; Gson then creates objects of the subclass's user type.
            PageDates<?> pageDates = new Gson().fromJson(result.getData(), TypeToken.getParameterized(PageDates.class, getObjectUserClass()).getType());
            matchesAdapter.setData(pageDates.getDataList(), true);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the base teardown, so no message reaches a view that is being destroyed.
        RongIMClient.removeOnReceiveMessageListener(receiveListener);
        super.onDestroyView();
    }

    /**
     * Called once per view creation in initViews; the adapter must accept the type that
     * getObjectUserClass names.
     */
    protected abstract GeneralRecyclerAdapter getMatchesAdapter(Context context);

    /**
     * The type the matches are read as.
     */
    protected abstract Class getObjectUserClass();

    /**
     * A conversation: the other account's name and portrait as the IM keeps them, the latest
     * message and the unread count; a tap opens the chat.
     */
    private static class ConversationsAdapter extends UserItemAdapter<Conversation> {

        ConversationsAdapter(Context context) {
            super(context, R.layout.user_list_item);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void bindItem(View item, Conversation conversation) {
            // The IM client's cached user info can be null; then the target id is shown as the
            // name and the placeholder is shown as the portrait.
            UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            Glide.with(mContext).load(user == null ? null : String.valueOf(user.getPortraitUri()))
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.lib_gender_other_circle)).into((ImageView) item.findViewById(R.id.user_item_avatar_iv));
            ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(user == null ? conversation.getTargetId() : user.getName());
            MessageContent content = conversation.getLatestMessage();
            // Text messages show their content directly, other types ask their registered template
            // for a summary, and a type with no template shows an empty line.
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
            ((TextView) item.findViewById(R.id.user_item_info_tv)).setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                    : provider == null ? "" : provider.getContentSummary(content));
            TextView unreadTv = item.findViewById(R.id.user_item_operate_tv);
            unreadTv.setText(String.valueOf(conversation.getUnreadMessageCount()));
            // A count of zero hides the badge, so 0 is never shown.
            unreadTv.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            // Without cached user info, the chat opens with the target id as both id and name and
            // no portrait.
            item.setOnClickListener(v -> UIHelper.startChatActivity(user != null ? user : new UserInfo(conversation.getTargetId(), conversation.getTargetId(), null)));
        }
    }
}
