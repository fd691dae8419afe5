package com.zentafen.card.fragment.template;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.card.service.LikeChooseService;
import com.zentafen.card.view.CardPanelView;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;

import java.util.ArrayList;

/**
 * The card tab: first checks the signed-in user's profile ("findUserDetail", answered by the
 * app), then loads the deck ("recommendCards") and sends each like or pass to the like service.
 */
public abstract class CardFragment extends BaseMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardPanelView.CardListener {
    private static final int[] STATE_TEXTS = {R.string.card_state_loading, 0, R.string.card_state_empty,
            R.string.card_state_next_round, R.string.card_state_request_cap, R.string.lab_load_failed_retry};
    protected CardPanelView cardPanelView;
    protected View passIb;
    protected ImageView hiMsgIb;
    protected Intent intent;
    protected CardAdapter cardAdapter;
    private View likeView, operateLayout, stateLayout;
    private TextView stateTv;
    private MatchEnum matchType;

    protected abstract void specifyPassUser(String userId);

    protected abstract void initCardItemView(ViewGroup swipePanelContentLayout);

    protected abstract void sayHiMsgOperate();

    protected abstract CardAdapter getCardAdapter();

    protected abstract int getUserGenderAvatarSvgCircleImg(int gender);

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        cardPanelView = rootView.findViewById(R.id.card_panel_view);
        passIb = rootView.findViewById(R.id.card_pass_bt);
        likeView = rootView.findViewById(R.id.card_like_bt);
        hiMsgIb = rootView.findViewById(R.id.card_hi_msg_ib);
        operateLayout = rootView.findViewById(R.id.card_operate_layout);
        stateLayout = rootView.findViewById(R.id.card_state_layout);
        stateTv = rootView.findViewById(R.id.card_state_tv);
        intent = new Intent(mActivity, LikeChooseService.class);
        cardAdapter = getCardAdapter();
        cardPanelView.setAdapter(cardAdapter, this);
        BaseUserInfo me = AppUserManager.Instance().getBaseUserInfo();
        Glide.with(this).load(me.getCropUrl(150)).apply(RequestOptions.circleCropTransform()
                .placeholder(getUserGenderAvatarSvgCircleImg(me.getGender()))).into((ImageView) rootView.findViewById(R.id.card_state_avatar_iv));
        for (View view : new View[]{passIb, likeView, hiMsgIb, stateLayout}) {
            view.setOnClickListener(new ClickListener());
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v == passIb || v == likeView) {
            cardPanelView.swipe(v == likeView);
        } else if (v == hiMsgIb) {
            sayHiMsgOperate();
        } else if (matchType != MatchEnum.RequestCap) {
            loadData();
        }
    }

    /**
     * The profile check, which the app answers by opening an editor or by requestLocationData().
     */
    @Override
    protected void loadData() {
        setLoadingType(MatchEnum.Loading);
        mPresenter.findUserDetail(AppUserManager.Instance().getBaseUserInfo().getUserId(), false);
    }

    /**
     * Loads the deck of users recommended near the signed-in user.
     */
    protected void requestLocationData() {
        setLoadingType(MatchEnum.Loading);
        mPresenter.recommendCards(false);
    }

    protected void setLoadingType(MatchEnum type) {
        matchType = type;
        boolean complete = type == MatchEnum.Complete;
        cardPanelView.setVisibility(complete ? View.VISIBLE : View.INVISIBLE);
        operateLayout.setVisibility(complete ? View.VISIBLE : View.INVISIBLE);
        stateLayout.setVisibility(complete ? View.GONE : View.VISIBLE);
        if (!complete) {
            stateTv.setText(STATE_TEXTS[type.ordinal()]);
        }
    }

    /**
     * Appends a card section: layoutId's view with the id, the tag, or a plain view; call order is
     * top-to-bottom order.
     */
    protected void addView(ViewGroup parent, int id, int layoutId) {
        inflate(parent, layoutId).setId(id);
    }

    protected void addView(ViewGroup parent, String tag, int layoutId) {
        inflate(parent, layoutId).setTag(tag);
    }

    protected void addView(ViewGroup parent, int id) {
        View view = new View(parent.getContext());
        view.setId(id);
        parent.addView(view);
    }

    private View inflate(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * The contacts keyed by their type.
     */
    protected SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactInfos) {
        SparseArray<ProfileContactInfo> array = new SparseArray<>();
        if (contactInfos != null) {
            for (ProfileContactInfo info : contactInfos) {
                array.put(info.getType(), info);
            }
        }
        return array;
    }

    /**
     * When the app shows contacts, a user must give at least one before matching.
     */
    protected boolean isRequireFillInContacts(SparseArray<ProfileContactInfo> contactInfos) {
        AppConfigInfo config = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        for (int i = 0; i < contactInfos.size(); i++) {
            if (!StringUtils.isEmpty(contactInfos.valueAt(i).getValue())) {
                return false;
            }
        }
        return config != null && config.isContactFlag();
    }

    protected Bundle getEditContactBundle(SparseArray<ProfileContactInfo> contactInfos) {
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("sparseContactInfos", contactInfos);
        return bundle;
    }

    @Override
    public void onCreateCard(ViewGroup contentLayout) {
        initCardItemView(contentLayout);
    }

    /**
     * A Card event with a userId (a block or a report) passes that user's card; one without (an
     * editor saved) checks the profile again. The userId is cleared once used. An All event (a
     * block or report on the profile card) reloads the deck and leaves its userId to the profile.
     */
    public void onEventMainThread(MainTabType... types) {
        for (MainTabType type : types) {
            if (type == MainTabType.All) {
                loadData();
            } else if (type == MainTabType.Card) {
                String userId = type.getValue();
                type.setValue(null);
                if (StringUtils.isEmpty(userId)) {
                    loadData();
                } else {
                    specifyPassUser(userId);
                }
            }
        }
    }

    protected enum MatchEnum {
        Loading, Complete, Empty, NextRound, RequestCap, Failed
    }
}
