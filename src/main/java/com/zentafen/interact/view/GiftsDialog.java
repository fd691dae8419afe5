/*
 * Bottom dialog for choosing a gift and either sending it to targetId or asking that user for it.
 * initViews reads the arguments, shows the cached coin balance and attaches a GiftsAdapter to the
 * GeneralRefreshView. loadData then either replays the gift page cached in GiftsManager or asks
 * the refresh view to load, and its onRefresh and onLoadMore callbacks call
 * InteractPresenter.findGifts. All replies arrive in findDataCallBack and are handled by tag. A
 * successful give updates the cached balance, notifies the optional OnSendListener, sends a RongIM
 * private message and dismisses the dialog.
 */
package com.zentafen.interact.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.R;
import com.zentafen.interact.adapter.GiftsAdapter;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.dialog.DialogBaseFragment;
import com.zentafen.library.dialog.DialogBaseMvpFragment;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.ISendGiftMessageCallback;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.GiftsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.library.view.GeneralRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Type;
import java.util.HashMap;

@Route(path = "/interact/GiftsDialog")
public class GiftsDialog extends DialogBaseMvpFragment<IBaseView, InteractPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener {

    protected GeneralRefreshView refreshView;

    private GiftsAdapter baseAdapter;
    private View askForView;
    private TextView coinsNumTv;
    private View emptyView;
    private View sendView;

    /**
     * When this is non-empty, getMessageContent sends the gift as a GeneralCallMessage instead of
     * a CustomizeMessage.
     */
    private String channelId;
    protected String targetId;

    /**
     * Optional. When it is null, the code-20001 branch opens the buy-coins screen itself.
     */
    private OnSendListener onSendListener;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment.setStyle takes effect only before the dialog is created, which is why it
        // is called in onCreate. A style value of 0 is STYLE_NORMAL.
        super.setStyle(0, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_gifts, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // getArguments() must be non-null, because channelId and targetId are also read from it.
        // The ask-for flag defaults to true.
        boolean showAskForFlag = super.getArguments().getBoolean("showAskForFlag", true);
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        int state = AppUserManager.Instance().getBaseUserInfo().getState();
        // With no cached balance, 0 is shown.
        int coinsNum = userCoinsMinutes != null ? userCoinsMinutes.getCoins() : 0;
        channelId = super.getArguments().getString("channelId");
        targetId = super.getArguments().getString("targetId");
        askForView = rootView.findViewById(R.id.dialog_gifts_ask_for_view);
        coinsNumTv = rootView.findViewById(R.id.dialog_gifts_coins_num_tv);
        refreshView = rootView.findViewById(R.id.dialog_gifts_grid_view);
        emptyView = rootView.findViewById(R.id.dialog_gifts_empty_view);
        sendView = rootView.findViewById(R.id.dialog_gifts_send_view);
        // This must run after refreshView is assigned, because the default getGiftsAdapter reads
        // refreshView.getAppRecyclerView(). getGiftsAdapter is public and non-final, so a subclass
        // can supply another adapter.
        baseAdapter = getGiftsAdapter(super.getContext(), rootView.findViewById(R.id.dialog_gifts_rg));
        // The ask-for button shows only when the user state is not 0 and the flag is true. For
        // example, state 2 with the flag true makes it visible, and state 0 hides it regardless of
        // the flag.
        askForView.setVisibility(state == 0 || !showAskForFlag ? View.GONE : View.VISIBLE);
        coinsNumTv.setText(String.valueOf(coinsNum));
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        initListener();
        // loadData runs last, because replaying the cached page goes through findDataCallBack,
        // which uses refreshView.
        loadData();
    }

    public GiftsAdapter getGiftsAdapter(android.content.Context context, android.widget.RadioGroup radioGroup) {
        return new GiftsAdapter(context, refreshView.getAppRecyclerView(), targetId);
    }

    @Override
    protected void loadData() {
        PageDates<GiftInfo> pageDates = GiftsManager.Instance().getPageDateGifts();
        // A cached page with an empty list counts as no cache, so the server is queried.
        // getDataList() must not return null when pageDates exists.
        if (pageDates == null || pageDates.getDataList().size() <= 0) {
            refreshView.loadData();
        } else {
            // The cached page is wrapped in a synthetic successful Result tagged "findGifts" with
            // code 200, so it takes the same path as a server reply, including storing it in the
            // cache again.
            findDataCallBack(new Result("findGifts", true, 200, new Gson().toJson(pageDates)), null);
        }
    }

    @Override
    protected void initListener() {
        // All four views use the same listener type, and onDelayClick below branches on the view
        // id.
        coinsNumTv.setOnClickListener(new DialogBaseFragment.ClickListener());
        askForView.setOnClickListener(new DialogBaseFragment.ClickListener());
        emptyView.setOnClickListener(new DialogBaseFragment.ClickListener());
        sendView.setOnClickListener(new DialogBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.dialog_gifts_empty_view) {
            super.dismissAllowingStateLoss();
        } else if (view.getId() == R.id.dialog_gifts_send_view) {
            GiftInfo giftInfo = baseAdapter.getSelectItemObj();
            if (giftInfo != null) {
                // A VIP-only gift chosen by a non-VIP user opens the upgrade screen, passing
                // targetId when one is set. Nothing is sent and the dialog stays open.
                if (giftInfo.isVipExclusiveFlag() && !AppUserManager.Instance().isVipFlag()) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    if (!StringUtils.isEmpty(this.targetId)) {
                        hashMap.put("targetId", this.targetId);
                    }
                    UIHelper.startPlayActivity("Send_gift_upgrade_success", 9, hashMap);
                    return;
                }
                // With no gift selected, the tap does nothing. The dialog stays open until the
                // giveGift reply arrives in findDataCallBack.
                giftInfo.setSendUser(AppUserManager.Instance().getBaseUserInfo());
                mPresenter.giveGift(giftInfo, targetId, channelId);
            }
        } else if (view.getId() == R.id.dialog_gifts_coins_num_tv) {
            UIHelper.startBuyCoinsActivity();
            super.dismissAllowingStateLoss();
        } else if (view.getId() == R.id.dialog_gifts_ask_for_view) {
            // Asking for a gift makes no server call. The selected gift's JSON is sent straight to
            // targetId as a type-3 CustomizeMessage, and the dialog closes at once.
            GiftInfo giftInfo = baseAdapter.getSelectItemObj();
            if (giftInfo != null) {
                giftInfo.setSendUser(AppUserManager.Instance().getBaseUserInfo());
                String jsonStr = new Gson().toJson(giftInfo);
                CustomizeMessage askForMsg = new CustomizeMessage(3, jsonStr, "GiftMsg");
                Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, askForMsg);
                RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                super.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onRefresh(int pageNo, int pageSize) {
        // Refresh and load-more both call findGifts; the page numbers come from the refresh view.
        mPresenter.findGifts(pageNo, pageSize);
    }

    @Override
    public void onLoadMore(int pageNo, int pageSize) {
        mPresenter.findGifts(pageNo, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if ("findGifts".equals(result.getTag())) {
            // Runs for every findGifts result, successful or not, so the refresh view always
            // leaves its loading state.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<PageDates<GiftInfo>>() {
                }.getType();
                PageDates<GiftInfo> pageDates = new Gson().fromJson(result.getData(), type);
                refreshView.setRecyclerData(pageDates, true);
                //Cache the gift list obtained from the server
                GiftsManager.Instance().setPageDateGifts(pageDates);
            }
        } else if ("giveGift".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The same JSON string goes to the listener and into the RongIM message body.
                String sendMsg = new Gson().toJson(obj);
                // The reply data is parsed as a RefreshCallEvent, and its balance replaces the
                // cached coin count.
                RefreshCallEvent refreshCallEvent = new Gson().fromJson(result.getData(), RefreshCallEvent.class);
                //Refresh Account Data
                refreshMyCoinsMinutes(refreshCallEvent.getBalance());
                if (onSendListener != null) {
                    onSendListener.onSendSuccess(refreshCallEvent, sendMsg);
                }
                Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, getMessageContent(sendMsg));
                RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                super.dismissAllowingStateLoss();
            } else if (result.getCode() == 20001) {
                if (AppUserManager.Instance().getBaseUserInfo().getState() != 4) {
                    if (onSendListener != null) {
                        onSendListener.onInsufficientBalance();
                    } else {
                        UIHelper.startBuyCoinsActivity();
                    }
                    super.dismissAllowingStateLoss();
                } else {
                    showGeneralMsgDialog(UIHelper.getString(R.string.lab_gold_inadequate));
                }
            } else {
                // Any other failure only shows a toast and leaves the dialog open.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    private MessageContent getMessageContent(String sendMsg) {
        if (!StringUtils.isEmpty(channelId)) {
            return new GeneralCallMessage(4, sendMsg, "GiftMsg");
        } else {
            return new CustomizeMessage(2, sendMsg, "GiftMsg");
        }
    }

    //Update the cached coin balance of the current user
    private void refreshMyCoinsMinutes(int balance) {
        // A new UserCoinsMinutes is created when none is cached, so the balance is always stored;
        // on a new object only coins is set.
        UserCoinsMinutes myCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes() != null ? AppUserManager.Instance().getMyCoinsMinutes() : new UserCoinsMinutes();
        myCoinsMinutes.setCoins(balance);
        AppUserManager.Instance().refreshMyCoinsMinutes(myCoinsMinutes);
    }

    private void showGeneralMsgDialog(String msg) {
        GeneralMsgDialog generalMsgDialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", msg);
        generalMsgDialog.setArguments(bundle);
        // commitAllowingStateLoss lets the message dialog be added even after the activity has
        // saved its state, without throwing.
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(generalMsgDialog, "generalMsgDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    /**
     * Lets the host take over a successful send and the code-20001 case.
     */
    public interface OnSendListener {
        void onSendSuccess(RefreshCallEvent refreshCallEvent, String sendMsg);

        void onInsufficientBalance();
    }
}
