/*
 * Shows the signed-in user's own profile: a top bar with the coin count and settings and card
 * buttons, and a list whose single header holds the full profile with edit shortcuts. The refresh
 * view calls back onRefresh, which asks the presenter for the user detail. findDataCallBack parses
 * the JSON and hands it to initUserInfoHeader. That method updates the cached user in
 * AppUserManager, inflates the header once and then rebinds it, and wires each edit button to an
 * editor screen. Stored codes become display text through dictionary JSON from AppDataManager,
 * looked up by a {dictionary id, item type} pair. EventBus events posted through EventBusManager
 * trigger a list refresh or a new coin and minute count; registration starts in onActivityCreated
 * and ends in onDestroy.
 */
package com.jalritec.pure.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.interact.entity.SignActivityInfo;
import com.zentafen.library.application.App;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.activity.EditContactActivity;
import com.zentafen.main.activity.SettingActivity;
import com.jalritec.pure.R;
import com.jalritec.pure.activity.EditBasicActivity;
import com.jalritec.pure.activity.EditBedroomActivity;
import com.jalritec.pure.activity.EditExtraActivity;
import com.jalritec.pure.activity.EditInterestsActivity;
import com.jalritec.pure.activity.EditPreferencesActivity;
import com.jalritec.pure.adapter.PlaceholderAdapter;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.entity.ExtraIntroduceInfo;
import com.jalritec.pure.entity.PreferenceInfo;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.entity.UserDetailInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's view, so every request result comes back through findDataCallBack, and
 * as the refresh view's listener, so pull-to-refresh lands in onRefresh.
 */
public class MeFragment extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView generalRefreshView;
    private ImageButton visitingCardView;
    private ImageButton settingView;
    /**
     * Coin count in the top bar, written by onResume from the cached value and by the
     * UserCoinsMinutes event handler.
     */
    private TextView coinsTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; between the two calls the onEventMainThread
        // overloads below receive posted MainTabType and UserCoinsMinutes events.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    public UserPresenter createPresenter() {
        // The base class keeps this instance as mPresenter, which onRefresh and the VIP-become
        // click use for their requests.
        return new UserPresenter();
    }

    @Override
    protected void initViews(View view) {
        visitingCardView = view.findViewById(R.id.header_layout_visiting_card_view);
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        // The adapter only fills the list body; the profile content is a header view added later
        // by initUserInfoHeader.
        PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter(App.mContext);
        settingView = view.findViewById(R.id.header_layout_setting_view);
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        coinsTv = view.findViewById(R.id.header_layout_coins_view);
        contentTv.setText(R.string.tab_me);
        // Adapter and listener are set before initAppRecyclerView so the list is built with both
        // in place.
        generalRefreshView.setBaseAdapter(placeholderAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        // Must run last: initListener uses coinsTv, settingView and visitingCardView, which are
        // only assigned above, and would fail on null if called earlier.
        initListener();
    }

    @Override
    public void onResume() {
        // Re-reads the cached coin count each time the fragment resumes; when nothing is cached
        // yet the text keeps whatever it showed before.
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        if(coinsMinutes != null) {
            coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
        }
        super.onResume();
    }

    @Override
    protected void initListener() {
        // Each of the three views gets a base-class click listener; the clicks are handled by id
        // in onDelayClick.
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
        settingView.setOnClickListener(new NormalBaseFragment.ClickListener());
        visitingCardView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.header_layout_visiting_card_view) {
            BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
            Uri.Builder builder = Uri.parse("yohoo://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail")
                    .appendPath("params")
                    .appendQueryParameter("nickName", userInfo.getNickName())
                    .appendQueryParameter("userId", userInfo.getUserId());

            Uri uri = builder.build();
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);

        } else if(v.getId() == R.id.header_layout_setting_view) {
            Intent intent = new Intent(App.mContext, SettingActivity.class);
            // The cast assumes the cached user object is a BasicInfo.
            int type = ((BasicInfo) AppUserManager.Instance().getBaseUserInfo()).getIdentityType();
            // isInputPass=false is sent only when the identity type is not 1; for type 1 the extra
            // is left out and the settings screen uses its own default.
            if(type != 1) {
                intent.putExtra("isInputPass", false);
            }
            startActivity(intent);

        } else if(v.getId() == R.id.header_layout_coins_view) {
            UIHelper.startBuyCoinsActivity();

        }
    }

    @Override
    protected void loadData() {
        // Delegates to the refresh view; the user detail itself is requested in onRefresh.
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int limit) {
        // page and limit are ignored: the whole profile is one request for the cached user's id.
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        mPresenter.findUserDetail(userInfo.getUserId(), false);
    }

    @Override
    public void onLoadMore(int page, int limit) {

    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Dispatches on the request tag. The sign-activity result never touches the refresh view.
        // Every other result first ends the refresh animation, success or not, and only a
        // successful findUserDetail with code 200 rebuilds the header.
        if("findSignActivityInfo".equals(result.getTag())) {
            // A result counts as good only when both isSuccess() is true and the code is 200;
            // anything else shows a toast.
            if(result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                SignActivityInfo signActivityInfo = gson.fromJson(result.getData(), SignActivityInfo.class);
                // Opens the sign screen with the day list only while the activity is enabled;
                // otherwise a "not started" toast is shown and nothing opens.
                if(signActivityInfo.isEnable()) {//活动进行中
                    Intent signIntent = new Intent(App.mContext, SignActivity.class);
                    signIntent.putParcelableArrayListExtra("dayInfoList", signActivityInfo.getDayInfoList());
                    startActivity(signIntent);

                } else {
                    UIHelper.showToast(R.string.lab_activity_not_started);

                }
            } else {
                // The toast is given the result itself, with the network-failure string as
                // fallback text.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            generalRefreshView.refreshComplete(result);
            if(result.isSuccess() && result.getCode() == 200) {
                if("findUserDetail".equals(result.getTag())) {
                    // A TypeToken gives Gson the target type; here it is a plain class, so passing
                    // UserDetailInfo.class would yield the same object.
                    Type type = new TypeToken<UserDetailInfo>() {
                    }.getType();
                    UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), type);
                    initUserInfoHeader(userDetailInfo);
                }
            }
        }
    }

    private void initUserInfoHeader(final UserDetailInfo userInfoDetail) {
        // These values are final because the click listeners below capture them, so each editor
        // opens with the data from the load that last bound the header.
        final AppUserInfo baseInfo = userInfoDetail.getBaseInfo();
        final PreferenceInfo preferenceInfo = baseInfo.getPreference();
        final ArrayList<AlbumInfo> albumInfos = userInfoDetail.getAlbumInfos();
        final ExtraIntroduceInfo extraIntroduceInfo = userInfoDetail.getExtraIntroduceInfo();
        final ArrayList<ProfileDetailInfo> profileDetailInfos = userInfoDetail.getProfileDetailInfos();
        ArrayList<ProfileContactInfo> contactDetailInfos = userInfoDetail.getContactDetailList();
        // Derived views of the response: the single interests item (null if absent), bedroom items
        // keyed by code and contacts keyed by type; each helper returns an empty result for a null
        // list, except the interests lookup, which returns null.
        ProfileDetailInfo interestsInfo = getInterestsInfos(profileDetailInfos);
        SparseArray<ProfileDetailInfo> bedroomInfos = getBedroomInfos(profileDetailInfos);
        SparseArray<ProfileContactInfo> contactInfos = getContactInfos(contactDetailInfos);

        //更新我的资料缓存
        BasicInfo basicInfo = (BasicInfo) AppUserManager.Instance().getBaseUserInfo();
        // Copies avatar, VIP flag, face flag and preference into the cached user and stores it
        // back, so other readers of AppUserManager see this load's values. The cast assumes the
        // cached object is an AppUserInfo.
        if(basicInfo != null) {
            AppUserInfo myAppUserInfo = (AppUserInfo) basicInfo;
            myAppUserInfo.setAvatar(baseInfo.getAvatar());
            myAppUserInfo.setVipFlag(baseInfo.isVipFlag());
            myAppUserInfo.setFaceFlag(baseInfo.getFaceFlag());
            myAppUserInfo.setPreference(baseInfo.getPreference());
            AppUserManager.Instance().setUserInfo(myAppUserInfo);
        }

        View headerView;
        // The header is inflated and added only on the first successful load; later loads fetch
        // header 0 and rebind it, so repeated refreshes never stack more than one header.
        if(generalRefreshView.getAppRecyclerView().getHeadersCount() == 0) {
            headerView = LayoutInflater.from(App.mContext).inflate(R.layout.me_header_item, generalRefreshView.getAppRecyclerView(), false);
            generalRefreshView.getAppRecyclerView().addHeaderView(headerView);
        } else {
            headerView = generalRefreshView.getAppRecyclerView().getHeaderViews().get(0);
        }

        final View upgradeButton = headerView.findViewById(R.id.me_header_item_upgrade_bt);
        final View albumsView = headerView.findViewById(R.id.me_header_item_albums_view);
        final View upgradeView = headerView.findViewById(R.id.me_header_item_upgrade_view);
        final ImageView userTypeIv = headerView.findViewById(R.id.me_header_item_user_type_iv);
        final TextView aboutMeTv = headerView.findViewById(R.id.me_header_item_about_me_tv);
        final TextView nickNameTv = headerView.findViewById(R.id.me_header_item_nick_name_tv);
        final View vipBecomeButton = headerView.findViewById(R.id.me_header_item_vip_become_ib);
        final View vipBecomeLayout = headerView.findViewById(R.id.me_header_item_vip_become_layout);
        final ImageView avatarIv = headerView.findViewById(R.id.me_header_item_user_avatar_iv);
        final View editAvatarButton = headerView.findViewById(R.id.me_header_item_edit_avatar_ib);
        final View basicEditView = headerView.findViewById(R.id.me_header_item_basic_edit_view);
        final TextView preferenceTv = headerView.findViewById(R.id.me_header_item_preference_tv);
        final TextView extraType1Tv = headerView.findViewById(R.id.me_header_item_extra_type1_tv);
        final TextView extraType2Tv = headerView.findViewById(R.id.me_header_item_extra_type2_tv);
        final TextView ageAddressTv = headerView.findViewById(R.id.me_header_item_age_address_tv);
        final TextView lookingForTv = headerView.findViewById(R.id.me_header_item_looking_for_tv);
        final TextView photosCountTv = headerView.findViewById(R.id.me_header_item_photos_count_tv);
        final TextView freeMinutesTv = headerView.findViewById(R.id.me_header_item_free_minutes_tv);
        final View detailsEditView = headerView.findViewById(R.id.me_header_item_details_edit_view);
        final View bedroomEditView = headerView.findViewById(R.id.me_header_item_bedroom_edit_view);
        final TextView bedroomHintTv = headerView.findViewById(R.id.me_header_item_bedroom_hint_tv);
        final View aboutMeEditView = headerView.findViewById(R.id.me_header_item_about_me_edit_view);
        final View freeMinutesLayout = headerView.findViewById(R.id.me_header_item_free_minutes_layout);
        final ImageView contactLineIv = headerView.findViewById(R.id.me_header_item_contact_line_iv);
        final View contactEditView = headerView.findViewById(R.id.me_header_item_contact_edit_view);
        final ImageView contactWhatsappIv = headerView.findViewById(R.id.me_header_item_contact_whatsapp_iv);
        final ImageView contactFacebookIv = headerView.findViewById(R.id.me_header_item_contact_facebook_iv);
        final ImageView contactInstagramIv = headerView.findViewById(R.id.me_header_item_contact_instagram_iv);
        final View contactContentLayout = headerView.findViewById(R.id.me_header_item_contact_content_layout);
        final View interestsEditView = headerView.findViewById(R.id.me_header_item_interests_edit_view);
        final TextView interestsHintTv = headerView.findViewById(R.id.me_header_item_interests_hint_tv);
        final LabelsView bedroomLabelsView = headerView.findViewById(R.id.me_header_item_bedroom_labels_view);
        final View bedroomScrollView = headerView.findViewById(R.id.me_header_item_bedroom_scroll_view);
        final View preferenceEditView = headerView.findViewById(R.id.me_header_item_preference_edit_view);
        final View lookingForEditView = headerView.findViewById(R.id.me_header_item_looking_for_edit_view);
        final View interestsScrollView = headerView.findViewById(R.id.me_header_item_interests_scroll_view);
        final LabelsView interestsLabelsView = headerView.findViewById(R.id.me_header_item_interests_labels_view);
        // Null when the header holds no view with this id, as on the first bind; a new badge is
        // then made further down.
        BadgeView vipBecomeBadgeView = headerView.findViewById(R.id.fragment_me_vip_become_badge_view);

        //设置开关状态
        AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        // These branches only make the layouts visible; nothing here hides them again, so once
        // shown they stay shown for the life of the header.
        if(configInfo != null && configInfo.isSignSwitchFlag()) {
            vipBecomeLayout.setVisibility(View.VISIBLE);
        }
        if(configInfo != null && configInfo.isSignSwitchFlag()) {
            freeMinutesLayout.setVisibility(View.VISIBLE);
        }
        if(configInfo != null && configInfo.isContactFlag()) {
            contactContentLayout.setVisibility(View.VISIBLE);
        }

        //联系方式点击事件
        contactOnClick(contactLineIv, contactInfos);
        // The four contact icons and the contact edit view all open the same contact editor with
        // the same type-keyed map.
        contactOnClick(contactWhatsappIv, contactInfos);
        contactOnClick(contactFacebookIv, contactInfos);
        contactOnClick(contactInstagramIv, contactInfos);
        contactOnClick(contactEditView, contactInfos);

        //当前设置基本信息相关信息
        nickNameTv.setText(baseInfo.getNickName());
        aboutMeTv.setText(extraIntroduceInfo.getAboutMe());
        // detailType and the gender dictionary id form the two-part key {dictionary id, item type}
        // that Tools and AppDataManager use for lookups.
        int detailType = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        lookingForTv.setText(extraIntroduceInfo.getLookingFor());

        int sdItemDictionaryTypeGENDER = YoHooDataID.SDItemDictionaryTypeGENDER.getId();

        // VIP users get no upgrade block and a VIP badge; for others resource 0 clears the image,
        // which matters when the header is rebound after a status change.
        upgradeView.setVisibility(baseInfo.isVipFlag() ? View.GONE : View.VISIBLE);
        userTypeIv.setImageResource(baseInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
        final String userGenderName = Tools.getGenderName(baseInfo.getGender(), new int[]{sdItemDictionaryTypeGENDER, detailType});
        //设置Bedroom
        setProfileBedroom(bedroomInfos, bedroomHintTv, bedroomLabelsView, bedroomScrollView);
        // The gender-based default avatar is the Glide placeholder shown until the real avatar
        // loads.
        int defAvatar = Tools.getUserGenderAvatarSvgCircleImg(baseInfo.getGender(), new int[]{sdItemDictionaryTypeGENDER, detailType});
        //设置interest
        setProfileInterestLabel(interestsInfo, interestsHintTv, interestsLabelsView, interestsScrollView);
        //设置头像
        RequestOptions options = new RequestOptions().placeholder(defAvatar)
                .transform(new CircleCrop(), new CenterCrop());
        // Composes the location text from country, state and city names.
        final String address = UIHelper.getLocationSerialStr(baseInfo.getCountryName(), baseInfo.getStateName(), baseInfo.getCityName());
        // The photo count is the size of the album list in this response.
        photosCountTv.setText(UIHelper.getString(R.string.public_photos, userInfoDetail.getAlbumInfos().size()));
        int age = Tools.getAgeByBirth(baseInfo.getBirthday());
        // Loads the 150-size cropped avatar URL and applies CircleCrop and CenterCrop to it.
        Glide.with(App.mContext).load(baseInfo.getCropUrl(150)).apply(options).into(avatarIv);
        // Produces "age, gender · location", for example "25, <gender> · <location>"; when the
        // state is not 0 the text also gains " · ID:<cardId>".
        ageAddressTv.setText(age + ", " + userGenderName + " · " + address);
        if(baseInfo.getState() != 0) {
            ageAddressTv.append(" · " + "ID:" + baseInfo.getCardId());
        }

        // The first detail line lists height, languages, zodiac, smoking and drinking, each read
        // from the profile's detail items by dictionary id. Html.fromHtml is needed because
        // getExtraText joins its two parts with "<br/>".
        List<UserProInfo> typeUserInfos = new ArrayList<>();
        typeUserInfos.add(new UserProInfo(R.string.lab_height, YoHooDataID.SDItemDictionaryTypeHEIGHT.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_languages, YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_zodiac, YoHooDataID.SDItemDictionaryTypeZODIAC.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_smoking, YoHooDataID.SDItemDictionaryTypeSMOKING.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_drinking, YoHooDataID.SDItemDictionaryTypeDRINKING.getId()));
        extraType1Tv.setText(Html.fromHtml(getExtraText(typeUserInfos, profileDetailInfos)));

        // Clearing and refilling is fine because getExtraText returns a finished String and keeps
        // no reference to the list.
        typeUserInfos.clear();
        typeUserInfos.add(new UserProInfo(R.string.lab_sexuality, YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_pronouns, YoHooDataID.SDItemDictionaryTypePRONOUNS.getId()));
        typeUserInfos.add(new UserProInfo(R.string.lab_drugs, YoHooDataID.SDItemDictionaryTypeDRUGS.getId()));
        extraType2Tv.setText(Html.fromHtml(getExtraText(typeUserInfos, profileDetailInfos)));

        typeUserInfos.clear();
        // The preference line takes its values from the preference object through the
        // three-argument constructor. "Show me" and "allow contact" both map their codes through
        // the gender dictionary.
        typeUserInfos.add(new UserProInfo(R.string.lab_age_range, YoHooDataID.SDItemDictionaryTypeAGE.getId(), preferenceInfo.getAgeRange()));
        typeUserInfos.add(new UserProInfo(R.string.lab_show_me, YoHooDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getGender()));
        typeUserInfos.add(new UserProInfo(R.string.lab_allow_contact, YoHooDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getContactsGender()));
        preferenceTv.setText(Html.fromHtml(getExtraText(typeUserInfos)));

        //卧室编辑点击事件
        bedroomEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Listeners are set again on every bind, each replacing the last, so the editor
                // always gets the bedroom map from the latest load.
                Intent intent = new Intent(App.mContext, EditBedroomActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSparseParcelableArray("bedroomDetailInfos", bedroomInfos);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //Interest编辑点击事件
        interestsEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditInterestsActivity.class);
                Bundle bundle = new Bundle();
                // interestsInfo is null when the profile has no interests item; the extra is then
                // null too.
                bundle.putParcelable("interestsInfo", interestsInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //Preference编辑点击事件
        preferenceEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Intent intent = new Intent(App.mContext, EditPreferencesActivity.class);
                intent.putExtra("preferenceInfo", preferenceInfo);
                startActivity(intent);
            }
        });

        //details编辑点击事件
        detailsEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Built at click time from the captured list: every detail-type item except the
                // interests item, keyed by code, since interests have their own editor.
                SparseArray<ProfileDetailInfo> profileDetails = getProfileDetailInfos(profileDetailInfos, YoHooTypeID.SDItemTYPE_DETAIL.getType(), YoHooDataID.SDItemDictionaryTypeINTERESTS.getId());
                final Intent intent = new Intent(App.mContext, EditExtraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSparseParcelableArray("detailInfos", profileDetails);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //升级为Vip事件
        upgradeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks the VIP flag from the manager at click time rather than the header's
                // data, which may be older; VIP users get no action.
                boolean mIsVipFlag = AppUserManager.Instance().isVipFlag();
                if(!mIsVipFlag){
                    UIHelper.startPlayActivity("Me_upgrade_success", 0);
                }
            }
        });

        //更换头像点击事件
        editAvatarButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the album editor through its ARouter path with the current album list.
                bundle.putParcelableArrayList("albumInfos", albumInfos);
                ARouter.getInstance().build("/app/EditAlbumsActivity").with(bundle).navigation();
            }
        });
        //关于我编辑点击事件
        aboutMeEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                // The generic text editor is reused here and for "looking for": title, hint and
                // prefilled content change, and the minimum length is 10 for both.
                bundle.putInt("minLength", 10);
                bundle.putString("title", UIHelper.getString(R.string.lab_about_me));
                bundle.putString("hint", UIHelper.getString(R.string.lab_about_me_hint));
                bundle.putString("content", extraIntroduceInfo.getAboutMe());
                ARouter.getInstance().build("/app/EditDataActivity").with(bundle).navigation();
            }
        });
        //Looking For编辑点击事件
        lookingForEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("minLength", 10);
                bundle.putString("title", UIHelper.getString(R.string.lab_looking_for));
                bundle.putString("hint", UIHelper.getString(R.string.lab_looking_for_hint));
                bundle.putString("content", extraIntroduceInfo.getLookingFor());
                ARouter.getInstance().build("/app/EditDataActivity").with(bundle).navigation();
            }
        });
        // 查看相册
        albumsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("albumInfos", albumInfos);
                // Instead of navigation(), the postcard is completed against ARouter's route table
                // to learn the destination class and extras, then started with an explicit Intent
                // from this fragment.
                Postcard postcard = ARouter.getInstance().build("/app/EditAlbumsActivity").with(bundle);
                LogisticsCenter.completion(postcard);
                Intent intent = new Intent(App.mContext, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                startActivity(intent);
            }
        });
        //基本信息编辑点击事件
        basicEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Intent intent = new Intent(App.mContext, EditBasicActivity.class);
                // The basic-info editor receives the AppUserInfo from this response.
                intent.putExtra("userInfo", baseInfo);
                startActivity(intent);
            }
        });
        //VIP Become Item 点击响应
        if(vipBecomeBadgeView == null) {
            // The new badge gets the same id so the header lookup above can find it on later
            // binds; it sits at the top-left of the VIP-become button and shows a number.
            vipBecomeBadgeView = new BadgeView(App.mContext);
            vipBecomeBadgeView.setId(R.id.fragment_me_vip_become_badge_view);
            vipBecomeBadgeView.setBadgeGravity(Gravity.TOP | Gravity.LEFT);
            vipBecomeBadgeView.setTargetView(vipBecomeButton);
            vipBecomeBadgeView.setShowNum(true);
        }
        // The badge shows "1" until the button is clicked on the current day. A click stores
        // today's yyyyMMdd string under this key, and each bind compares it with today: a stored
        // value ending in 0305 read again on day 0305 gives "0", while on any later day the
        // strings differ and the badge is back at "1".
        final String vipBeComeClickCache = Tools.getCacheKey("vipBeComeClickTime");
        String clickValue = Tools.getDataParam(vipBeComeClickCache);
        final String nowDate = getNowDate();
        vipBecomeBadgeView.setTextValue(nowDate.equals(clickValue) ? "0" : "1");
        // A final copy is needed because vipBecomeBadgeView may be reassigned above, and the
        // anonymous listener can only capture effectively final locals.
        final BadgeView finalVipBeComeBadgeView = vipBecomeBadgeView;
        vipBecomeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The click clears the badge, records today's date and requests the sign-activity
                // info, whose result goes to the first branch of findDataCallBack. It also posts a
                // MainNotifyInfo for the Me tab with 0 to other subscribers.
                finalVipBeComeBadgeView.setTextValue("0");
                Tools.updateDataSp(vipBeComeClickCache, nowDate);
                mPresenter.findSignActivityInfo(true);
                EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Me, 0));
            }
        });

        //设置免费时长
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Falls back to 0 minutes when no coin and minute data is cached.
        freeMinutesTv.setText(String.valueOf(coinsMinutes != null ? coinsMinutes.getMinutes() : 0));
    }

    /**
     * Every view passed in opens the contact editor with the same contact map.
     */
    private void contactOnClick(View view, final SparseArray<ProfileContactInfo> sparseContactInfos) {
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Intent intent = new Intent(App.mContext, EditContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSparseParcelableArray("sparseContactInfos", sparseContactInfos);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns a transparent tint when the contact of that type has a non-empty value; when it is
     * missing or empty the color99000000 resource is used instead.
     */
    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> sparseContactInfos, ContactDataID contactDataID) {
        ProfileContactInfo contactInfo = sparseContactInfos.get(contactDataID.getId());
        boolean hasValue = contactInfo != null && !StringUtils.isEmpty(contactInfo.getValue());
        return ColorStateList.valueOf(ContextCompat.getColor(App.mContext, hasValue ? android.R.color.transparent : R.color.color99000000));
    }

    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactDetailInfos) {
        // Keys contacts by type; a later contact with the same type replaces an earlier one, and a
        // null list yields an empty array.
        SparseArray<ProfileContactInfo> sparseArray = new SparseArray<>();
        if(contactDetailInfos != null) {
            for(ProfileContactInfo contactInfo : contactDetailInfos) {
                sparseArray.put(contactInfo.getType(), contactInfo);
            }
        }
        return sparseArray;
    }

    private String getNowDate() {
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        // Calendar.MONTH counts from 0, hence the +1. Month and day are zero-padded to two digits,
        // so month index 2 and day 5 give the suffix "0305" after the four-digit year.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        sb.append(calendar.get(Calendar.YEAR));
        sb.append(month >= 10 ? month : "0" + month);
        sb.append(date >= 10 ? date : "0" + date);
        return sb.toString();
    }

    private SparseArray<ProfileDetailInfo> getBedroomInfos(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        // Keeps only bedroom-type items, keyed by code; on a duplicate code the last item wins.
        SparseArray<ProfileDetailInfo> bedroomInfos = new SparseArray<>();
        if(profileDetailInfos != null) {
            for(ProfileDetailInfo profileDetailInfo : profileDetailInfos) {
                int bedroomType = YoHooTypeID.SDItemTYPE_BEDROOM.getType();
                if(profileDetailInfo.getType() == bedroomType) {
                    bedroomInfos.put(profileDetailInfo.getCode(), profileDetailInfo);
                }
            }
        }
        return bedroomInfos;
    }

    private List<ProfileDetailInfo> getBedroomInfos(SparseArray<ProfileDetailInfo> bedroomInfos) {
        List<ProfileDetailInfo> profileDetailInfos = new ArrayList<>();
        // SparseArray iterates in ascending key order, so the labels appear sorted by bedroom
        // code, whatever order the server sent.
        for(int i = 0; i < bedroomInfos.size(); i++) {
            profileDetailInfos.add(bedroomInfos.valueAt(i));
        }
        return profileDetailInfos;
    }

    private void setProfileBedroom(final SparseArray<ProfileDetailInfo> bedroomInfos, TextView bedroomHintTv, final LabelsView bedroomLabelsView, View bedroomScrollView) {
        // Null or empty shows the hint text and hides the label views; otherwise the hint is
        // hidden.
        if(bedroomInfos != null && bedroomInfos.size() > 0) {
            bedroomHintTv.setVisibility(View.GONE);
            bedroomLabelsView.setVisibility(View.VISIBLE);
            bedroomScrollView.setVisibility(View.VISIBLE);
            // Maps code strings to bedroom names once, before the label callback looks them up per
            // label.
            final HashMap<String, String> bedroomKeys = findBedroomKeys(YoHooDataID.SDItemDictionaryTypeMYBEDROOM.getId());
            bedroomLabelsView.setLabels(getBedroomInfos(bedroomInfos), new LabelsView.LabelTextProvider<ProfileDetailInfo>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, ProfileDetailInfo data) {
                    // The value "0" shows "Yes" and "1" shows "No"; anything else shows "Maybe".
                    // Backgrounds are set only for "0", "1" and "2", so any other value keeps the
                    // label's existing background.
                    String valueStr = "Maybe";
                    if("0".equals(data.getValue())) {
                        valueStr = "Yes";
                    } else if("1".equals(data.getValue())) {
                        valueStr = "No";
                    }
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    // The dictionary is keyed by code strings, hence String.valueOf on the int
                    // code.
                    String bedroomName = bedroomKeys.get(String.valueOf(data.getCode()));
                    if("0".equals(data.getValue())) {
                        label.setBackgroundResource(R.drawable.android_ffcocb_ripple_circle_style);
                    } else if("1".equals(data.getValue())) {
                        label.setBackgroundResource(R.drawable.android_4cd6b6_ripple_circle_style);
                    } else if("2".equals(data.getValue())) {
                        label.setBackgroundResource(R.drawable.android_eab72c_ripple_circle_style);
                    }
                    return bedroomName + " - " + valueStr;
                }
            });
        } else {
            bedroomHintTv.setVisibility(View.VISIBLE);
            bedroomLabelsView.setVisibility(View.GONE);
            bedroomScrollView.setVisibility(View.GONE);
        }
    }

    public ProfileDetailInfo getInterestsInfos(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        if(profileDetailInfos != null) {
            for(ProfileDetailInfo profileDetailInfo : profileDetailInfos) {
                // Returns the first detail-type item whose code is the interests id, or null when
                // none matches or the list is null.
                if(profileDetailInfo.getType() == YoHooTypeID.SDItemTYPE_DETAIL.getType() && profileDetailInfo.getCode() == YoHooDataID.SDItemDictionaryTypeINTERESTS.getId()) {
                    return profileDetailInfo;
                }
            }
        }
        return null;
    }

    private void setProfileInterestLabel(ProfileDetailInfo interestsInfo, TextView interestsHintTv, LabelsView tagsLabelsView, View tagScrollView) {
        // With no interests item the hint is shown and the labels are hidden.
        if(interestsInfo != null) {
            interestsHintTv.setVisibility(View.GONE);
            tagsLabelsView.setVisibility(View.VISIBLE);
            tagScrollView.setVisibility(View.VISIBLE);
            tagsLabelsView.setLabels(findMutableArray(interestsInfo), new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    return data.getKey();
                }
            });
        } else {
            interestsHintTv.setVisibility(View.VISIBLE);
            tagsLabelsView.setVisibility(View.GONE);
            tagScrollView.setVisibility(View.GONE);
        }
    }

    private List<MutableArray> findMutableArray(ProfileDetailInfo profileDetailInfo) {
        int detailType = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        int interestType = profileDetailInfo.getCode();
        // Fetches the dictionary for this item's code under the detail type. Its value is JSON of
        // entries [key, value] with an optional third element, an icon URL.
        KeyValue interestsData = AppDataManager.Instance().findDataById(new int[]{interestType, detailType});

        Type listType = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> interests = new Gson().fromJson(interestsData.getValue(), listType);

        List<MutableArray> tagsData = new ArrayList<>();
        for(int i = 0;i < interests.size(); i++) {
            List<String> eachData = interests.get(i);
            String value  = eachData.get(1);
            String key  = eachData.get(0);
            String imgUrl = null;
            if(eachData.size() > 2) {//表示有icon图
                imgUrl = eachData.get(2);
            }
            MutableArray tagData = new MutableArray(value, key, imgUrl);

            // The stored value is a comma-separated list of codes. Each dictionary entry whose
            // element 1 equals one of them is added, so the result follows dictionary order. With
            // entries ["Music","3"] and ["Art","7"] and a stored value of "7,3", Music comes
            // first, then Art. A code repeated in the stored value adds the same tag twice.
            String interests_value = profileDetailInfo.getValue();
            if(!StringUtils.isEmpty(interests_value)) {
                String[] interestsArr = interests_value.split(",");
                for(String interestCode : interestsArr) {
                    if(value.equals(interestCode)) {
                        tagsData.add(tagData);
                    }
                }
            }
        }
        return tagsData;
    }

    private HashMap<String, String> findBedroomKeys(int sdItemDictionaryTypeMYBEDROOM) {
        HashMap<String, String> bedroomKeys = new HashMap<>();
        // Uses the same [name, code] JSON format and builds a map from code (element 1) to name
        // (element 0); on a duplicate code the last entry wins.
        KeyValue bedroomData = AppDataManager.Instance().findDataById(new int[]{sdItemDictionaryTypeMYBEDROOM, YoHooTypeID.SDItemTYPE_BEDROOM.getType()});

        Type listType = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> tagsData = new Gson().fromJson(bedroomData.getValue(), listType);

        for(int i = 0;i < tagsData.size(); i++) {
            List<String> eachData = tagsData.get(i);
            bedroomKeys.put(eachData.get(1), eachData.get(0));
        }
        return bedroomKeys;
    }

    /**
     * Collects items of the given type, leaving out the one code passed as notCode, keyed by code
     * with the last duplicate winning.
     */
    public SparseArray<ProfileDetailInfo> getProfileDetailInfos(ArrayList<ProfileDetailInfo> profileDetailInfos, int type, int notCode) {
        SparseArray<ProfileDetailInfo> profileSparseArray = new SparseArray<>();
        if(profileDetailInfos != null) {
            for(ProfileDetailInfo profileDetailInfo : profileDetailInfos) {
                if(profileDetailInfo.getType() == type && profileDetailInfo.getCode() != notCode) {
                    profileSparseArray.put(profileDetailInfo.getCode(), profileDetailInfo);
                }
            }
        }
        return profileSparseArray;
    }

    /**
     * Splits the fields into filled and empty ones. Filled values are turned into labels and
     * joined by ", "; the titles of empty fields are joined by ", " and wrapped in the
     * lab_detail_append_txt string. When both parts exist they are joined by "<br/>". With only
     * height and languages set, the text is "<height>, <languages><br/>" followed by the append
     * text holding the three remaining titles. When every field is filled, only the value list is
     * returned.
     */
    private String getExtraText(List<UserProInfo> userProInfos, ArrayList<ProfileDetailInfo> profileDetailInfos) {
        StringBuffer noneValues = new StringBuffer();
        StringBuffer hasValues = new StringBuffer();
        for(UserProInfo userProInfo : userProInfos) {
            String value = getExtraValue(userProInfo.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), profileDetailInfos);
            if(StringUtils.isEmpty(value)) {
                String title = UIHelper.getString(userProInfo.getTitleResId());
                if(!StringUtils.isEmpty(noneValues.toString())) {
                    title = ", " + title;
                }
                noneValues.append(title);
            } else {
                value = toLabelText(value, userProInfo.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType());
                value = descAppendStr(value, userProInfo.getDataID());
                if(!StringUtils.isEmpty(hasValues.toString())) {
                    value = ", " + value;
                }
                hasValues.append(value);
            }
        }

        StringBuffer showValues = new StringBuffer();
        showValues.append(hasValues);
        if(!StringUtils.isEmpty(noneValues.toString())) {
            if(!StringUtils.isEmpty(hasValues.toString())) {
                showValues.append("<br/>");
            }
            showValues.append(UIHelper.getString(R.string.lab_detail_append_txt, noneValues.toString()));
        }
        return showValues.toString();
    }

    private String descAppendStr(String value, int dataId) {
        if(dataId == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            // Only languages are wrapped in an extra format string; other values pass through
            // unchanged.
            value = UIHelper.getString(R.string.lab_languages_append, value);
        }
        return value;
    }

    private String descAppendStr(String value, String title) {
        // Matches on the title text: for "show me" and "allow contact" the value becomes the title
        // followed by the formatted suffix, while the age range keeps its bare value.
        if(UIHelper.getString(R.string.lab_show_me).equals(title) || UIHelper.getString(R.string.lab_allow_contact).equals(title)) {
            value = new StringBuilder(title).append(UIHelper.getString(R.string.lab_append_desc, value)).toString();
        }

        return value;
    }

    private String getExtraValue(int property, int type, ArrayList<ProfileDetailInfo> profileDetailInfos) {
        if(profileDetailInfos != null) {
            for(ProfileDetailInfo profileDetailInfo : profileDetailInfos) {
                // Returns the value of the first detail item with this type and code, or null,
                // which getExtraText treats as an empty field.
                if(profileDetailInfo.getType() == type && profileDetailInfo.getCode() == property) {
                    return profileDetailInfo.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Works like the overload above, but each value comes from the UserProInfo itself rather than
     * from profile items, and the suffix is chosen by title instead of data id.
     */
    private String getExtraText(List<UserProInfo> userProInfos) {
        StringBuffer noneValues = new StringBuffer();
        StringBuffer hasValues = new StringBuffer();
        for(UserProInfo userProInfo : userProInfos) {
            if(StringUtils.isEmpty(userProInfo.getValue())) {
                String title = UIHelper.getString(userProInfo.getTitleResId());
                if(!StringUtils.isEmpty(noneValues.toString())) {
                    title = ", " + title;
                }
                noneValues.append(title);
            } else {
                String value = toLabelText(userProInfo.getValue(), userProInfo.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType());
                value = descAppendStr(value, UIHelper.getString(userProInfo.getTitleResId()));
                if(!StringUtils.isEmpty(hasValues.toString())) {
                    value = ", " + value;
                }
                hasValues.append(value);
            }
        }

        StringBuffer showValues = new StringBuffer();
        showValues.append(hasValues);
        if(!StringUtils.isEmpty(noneValues.toString())) {
            if(!StringUtils.isEmpty(hasValues.toString())) {
                showValues.append("<br/>");
            }
            showValues.append(UIHelper.getString(R.string.lab_detail_append_txt, noneValues.toString()));
        }
        return showValues.toString();
    }

    private String toLabelText(String value, int dataId, int type) {
        // The value is a comma-separated code list, mapped to keys through the {dataId, type}
        // dictionary. The selected keys follow dictionary order, not the order of the stored
        // codes.
        String[] valueArr = value.split(",");
        KeyValue userInfosData = AppDataManager.Instance().findDataById(new int[]{dataId, type});

        Type listType = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> userInfos = new Gson().fromJson(userInfosData.getValue(), listType);

        List<MutableArray> selectedUserInfos = new ArrayList<>();
        for(int i = 0;i < userInfos.size(); i++) {
            List<String> eachData = userInfos.get(i);
            String valueStr  = eachData.get(1);
            String key  = eachData.get(0);
            String imgUrl = null;
            if(eachData.size() > 2) {//表示有icon图
                imgUrl = eachData.get(2);
            }
            MutableArray tagData = new MutableArray(valueStr, key, imgUrl);
            //如果有选中项
            for(String selected : valueArr) {
                if(valueStr.equals(selected)) {
                    selectedUserInfos.add(tagData);
                }
            }
        }

        StringBuffer selectedValue = new StringBuffer();
        for(int i = 0;i < selectedUserInfos.size();i++) {
            String key = selectedUserInfos.get(i).getKey();
            String separator = ", ";
            // Height and age join their keys with " - " (two keys A and B give "A - B"). Languages
            // use ", ", except the last key of three or more, which is joined with the lab_and
            // string: A, B, C gives "A, B" plus lab_and plus "C". Two languages simply give "A,
            // B".
            if((dataId == YoHooDataID.SDItemDictionaryTypeHEIGHT.getId() || dataId == YoHooDataID.SDItemDictionaryTypeAGE.getId())) {
                separator = " - ";
            } else if(dataId == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
                if (i == selectedUserInfos.size() - 1 && i >= 2) {
                    separator = UIHelper.getString(R.string.lab_and);
                }
            }
            // The separator is added only once the buffer holds text, so the first key never gets
            // one.
            if(!StringUtils.isEmpty(selectedValue.toString())) {
                key = separator + key;
            }
            selectedValue.append(key);
        }
        return selectedValue.toString();
    }

    public void onEventMainThread(@NonNull MainTabType... types) {
        // Refreshes if any posted tab is All or Me; any other mix of tabs is ignored.
        boolean isRefresh = false;
        for(MainTabType tabType : types) {
            if(tabType == MainTabType.All || tabType == MainTabType.Me) {
                isRefresh = true;
                break;
            }
        }
        if(isRefresh) {
            // Scrolls back and refreshes the list, which in turn leads to a new user-detail load.
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    public void onEventMainThread(@NonNull UserCoinsMinutes userCoinsMinutes) {
        // Called when a UserCoinsMinutes event is posted; the coin text is updated from the event
        // without reading the cache.
        coinsTv.setText(String.valueOf(userCoinsMinutes.getCoins()));
        // The free-minutes text lives in the header, which exists only after the first successful
        // load and while the fragment has its view, hence the lookup and the null checks.
        TextView freeMinutesTv = getView() == null ? null : getView().findViewById(R.id.me_header_item_free_minutes_tv);
        if(freeMinutesTv != null) {
            freeMinutesTv.setText(String.valueOf(userCoinsMinutes.getMinutes()));
        }
    }
}
