/*
 * Builds the scrollable profile body of a swipe card for one user. bindView caches a ViewHolder on
 * the card's root view, and initContentView fills or hides each section in a fixed order: header
 * photo, address, contacts, details, bedroom labels, interests, free-text intros, more photos and
 * a two-marker map. Dictionary data from AppDataManager is JSON decoded to turn stored ids into
 * display labels. Block and report actions open dialogs whose listeners call UserPresenter and
 * post a MainTabType event on success. The map loads asynchronously, and its state lives in tags
 * on the map container view and in the shared markers array.
 */
package com.jalritec.pure.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.labels.LabelsView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ConvergeLocationInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
import com.zentafen.library.view.OperateSelectDialog;
import com.zentafen.library.view.ReportDialog;
import com.zentafen.library.view.UserRelatedDialog;
import com.zentafen.main.listener.ContactClickListener;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.entity.ExtraIntroduceInfo;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.entity.UserDetailInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for cards of UserDetailInfo. Every piece of UI it builds goes into the card's content
 * ViewGroup, so a reused card keeps its old section views until a later bind fills or hides them.
 */
public class MatureCardAdapter extends CardAdapter<UserDetailInfo> {

    /**
     * Host activity. It supplies the fragment manager for the dialogs and map fragments, and the
     * resources and window manager used for sizing.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Slot 0 holds the other user's marker and slot 1 holds the current user's marker, both from
     * the most recent setGoogleMapData call. The array belongs to the adapter, so every card's map
     * writes into the same two slots.
     */
    private Marker[] markers = new Marker[2];

    public MatureCardAdapter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Binds the card at position i. Content sections are filled before the header name and age,
     * and the like and nope overlays are then hidden so a reused card starts without either.
     */
    @Override
    public void bindView(View view, int i) {
        // The holder is stored as the view tag on the first bind. Later binds of the same view
        // reuse it instead of repeating the findViewById calls.
        ViewHolder holder;
        Object tag = view.getTag();

        if (tag != null) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // The item is cast to UserDetailInfo. Both init calls below expect it and its base info to
        // be non-null.
        UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(i);
        initContentView(userDetailInfo, holder.getContentVg());
        initBasicView(userDetailInfo.getBaseInfo(), holder);

        holder.likeIv.setVisibility(View.GONE);
        holder.nopeIv.setVisibility(View.GONE);
    }

    /**
     * Fills the age badge and the name line, and wires the overflow button to the block and report
     * dialogs. Both dialogs capture this bind's userInfo.
     */
    private void initBasicView(AppUserInfo userInfo, ViewHolder holder) {
        int gender = userInfo.getGender();
        int typeValue = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        int dataValue = YoHooDataID.SDItemDictionaryTypeGENDER.getId();

        // The age comes from the birthday. The gender icon and its background are looked up by
        // gender together with the pair of dictionary id and item type.
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        int genderResId = Tools.getUserGenderIcon(gender, new int[]{dataValue, typeValue});
        int bgGenderResId = Tools.getUserGenderIconBg(gender, new int[]{dataValue, typeValue});

        holder.getAgeTv().setBackgroundResource(bgGenderResId);
        holder.getAgeTv().setCompoundDrawablesWithIntrinsicBounds(genderResId, 0, 0, 0);
        holder.getAgeTv().setText(String.valueOf(age));
        holder.getNameTv().setText(userInfo.getNickName());

        // vip
        int vipResid = 0;
        // A resource id of 0 clears the end drawable, so a non-VIP user bound to a reused card
        // loses any badge left from the previous user.
        if (userInfo.isVipFlag()) {
            vipResid = R.mipmap.icon_vip_medium;
        }

        holder.getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, vipResid, 0);

        // NoDoubleClickListener keeps a fast double tap from opening two selection dialogs.
        holder.rightView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                OperateSelectDialog selectDialog = new OperateSelectDialog();
                selectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(userInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(userInfo);
                    }
                });
                // The dialog is added through a plain transaction under a tag.
                // commitAllowingStateLoss allows the commit even after the activity has saved its
                // state, and in that case the dialog may be lost on restore.
                FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(selectDialog, "operateSelectDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Opens a confirm dialog for blocking userInfo. Its listener holds only the user id, and the
     * block request is sent only when the first button is pressed.
     */
    private void showBlockDialog(AppUserInfo userInfo) {
        UserRelatedDialog userRelatedDialog = new UserRelatedDialog();
        userRelatedDialog.setUserRelatedListener(new MyUserRelatedListener(fragmentActivity, userInfo.getUserId()));
        Bundle bundle = new Bundle();

        String title = UIHelper.getString(R.string.lab_block_title, userInfo.getNickName());
        String content = UIHelper.getString(R.string.lab_block_content);

        // The dialog reads these argument keys: "title" (the formatted block title with the
        // nickname), "content" and the serializable "userRelatedInfo".
        bundle.putString("title", title);
        bundle.putString("content", content);

        // Button 1 is the block action in the primary color and button 2 is cancel in grey.
        // MyUserRelatedListener maps them to operateBt1Click and operateBt2Click.
        UserRelatedInfo relatedInfo = new UserRelatedInfo();
        relatedInfo.setButTxtColor1(R.color.colorPrimary);
        relatedInfo.setButTxt1(UIHelper.getString(R.string.lab_block));
        relatedInfo.setButBgResId1(R.drawable.android_theme_hollow_ripple_circle_style);
        relatedInfo.setButTxtColor2(R.color.colorC5C5C5);
        relatedInfo.setButTxt2(UIHelper.getString(R.string.lab_cancel));
        relatedInfo.setButBgResId2(R.drawable.android_c5c5c5_hollow_ripple_circle_style);
        bundle.putSerializable("userRelatedInfo", relatedInfo);
        userRelatedDialog.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(userRelatedDialog, "userRelatedDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Acts both as the dialog's button listener and as the IBaseView for its own UserPresenter, so
     * the presenter's result comes back through findDataCallBack on this object.
     */
    public class MyUserRelatedListener implements UserRelatedDialog.UserRelatedListener, IBaseView {
        /**
         * Each listener creates its own presenter, attached in the constructor, so each block
         * dialog has its own callback target.
         */
        private UserPresenter mPresenter = new UserPresenter();
        private FragmentActivity mActivity;
        private String userId;

        public MyUserRelatedListener(FragmentActivity mActivity, String userId) {
            this.mActivity = mActivity;
            this.mPresenter.attach(this);
            this.userId = userId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return this.mActivity;
        }

        /**
         * Result handler for the block request. Success requires both isSuccess() and code 200.
         * Otherwise a failure toast is shown, with request_failed as the fallback text.
         */
        @Override
        public void findDataCallBack(Result result, Object obj) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType mainTabType = MainTabType.Card;
                // obj is turned into a string, set as the value on MainTabType.Card and posted as
                // a one-element array. The same string is then passed to Tools.removeConversation.
                mainTabType.setValue(obj.toString());
                EventBusManager.Instance().post(new MainTabType[]{mainTabType});
                Tools.removeConversation(obj.toString());
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

        /**
         * Dismisses first and then sends the block request for the captured userId, with true as
         * the presenter's flag.
         */
        @Override
        public void operateBt1Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.blockUser(userId, true);
        }

        /**
         * The cancel button only dismisses the dialog, and no request is made.
         */
        @Override
        public void operateBt2Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Opens the report dialog. The user id is both given to the listener and put into the
     * arguments under "userId".
     */
    private void showReportDialog(AppUserInfo userInfo) {
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new MyUserReportListener(fragmentActivity, userInfo.getUserId()));
        Bundle bundle = new Bundle();
        bundle.putString("userId", userInfo.getUserId());
        reportDialog.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(reportDialog, "reportDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Mirrors MyUserRelatedListener for reporting. The success path is the same (Card event,
     * conversation removal, toast), but the request is reportUser with the chosen report type.
     */
    public class MyUserReportListener implements ReportDialog.UserReportListener, IBaseView {
        private UserPresenter mPresenter = new UserPresenter();
        private FragmentActivity mActivity;
        private String userId;

        public MyUserReportListener(FragmentActivity mActivity, String userId) {
            this.mActivity = mActivity;
            this.mPresenter.attach(this);
            this.userId = userId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return this.mActivity;
        }

        @Override
        public void findDataCallBack(Result result, Object obj) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType mainTabType = MainTabType.Card;
                mainTabType.setValue(obj.toString());
                EventBusManager.Instance().post(new MainTabType[]{mainTabType});
                Tools.removeConversation(obj.toString());
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

        /**
         * The report type comes from the dialog. The dialog is dismissed before the request is
         * sent.
         */
        @Override
        public void userReportClick(DialogFragment dialogFragment, String reportType) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.reportUser(userId, reportType, true);
        }
    }

    /**
     * Indexes the entries of one item type by their code. If two entries share a code, the later
     * one replaces the earlier one. A null or empty list gives an empty SparseArray.
     */
    private SparseArray<ProfileDetailInfo> getProfileDetailInfos(List<ProfileDetailInfo> profileDetailInfos, int type) {
        SparseArray<ProfileDetailInfo> sparseArray = new SparseArray<>();
        if (profileDetailInfos != null && profileDetailInfos.size() > 0) {
            for (ProfileDetailInfo detailVo : profileDetailInfos) {
                if (detailVo.getType() == type) {
                    sparseArray.put(detailVo.getCode(), detailVo);
                }
            }
        }
        return sparseArray;
    }

    /**
     * Keeps, in their original order, the entries whose type matches. Unlike
     * getProfileDetailInfos, duplicate codes are all kept. A null or empty list gives an empty
     * list.
     */
    private ArrayList<ProfileDetailInfo> getBedroomDetailInfos(List<ProfileDetailInfo> profileDetailInfos, int type) {
        ArrayList<ProfileDetailInfo> detailVos = new ArrayList<>();
        if (profileDetailInfos != null && profileDetailInfos.size() > 0) {
            for (ProfileDetailInfo detailVo : profileDetailInfos) {
                if (detailVo.getType() == type) {
                    detailVos.add(detailVo);
                }
            }
        }
        return detailVos;
    }


    /**
     * Fills the card body section by section. Each section either builds or updates its views, or
     * hides the view found for it in contentVg. A recycled card may still hold views from another
     * user, so without the hide branches stale sections would stay visible.
     */
    private void initContentView(UserDetailInfo userDetailInfo, ViewGroup contentVg) {
        AppUserInfo userInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();

        // A null album list is replaced by an empty one, so the header branch and the photo loop
        // below can call size() safely.
        if (albumInfos == null) {
            albumInfos = new ArrayList<>();
        }

        // Every input is split up before any view is touched: the intro texts, the raw profile
        // entries, the contacts keyed by type, the bedroom entries in order, and the detail
        // entries keyed by code.
        List<ExtraIntrInfo> extraIntrInfos = getExtraIntrInfos(userDetailInfo.getExtraIntroduceInfo());
        ArrayList<ProfileDetailInfo> userProfileInfos = userDetailInfo.getProfileDetailInfos();

        // getContactInfos returns an empty array when the contact flag in the app config is off,
        // which hides the contact section below.
        SparseArray<ProfileContactInfo> contactInfos = getContactInfos(userDetailInfo.getContactDetailList());

        ArrayList<ProfileDetailInfo> bedroomInfos = getBedroomDetailInfos(userProfileInfos, YoHooTypeID.SDItemTYPE_BEDROOM.getType());
        SparseArray<ProfileDetailInfo> detailInfos = getProfileDetailInfos(userProfileInfos, YoHooTypeID.SDItemTYPE_DETAIL.getType());

        // add user header
        if (albumInfos.size() > 0) {
            // The first album photo is the big header image. Photos from index 1 on are placed by
            // the photo loop further down.
            AlbumInfo albumInfo = albumInfos.get(0);
            View view = super.findViewById(contentVg, R.id.match_card_item_user_header_layout, R.layout.match_card_avatar_item);
            ConstrainImageView imageView = view.findViewById(R.id.match_card_avatar_item_avatar_iv);
            View likeFlagView = view.findViewById(R.id.match_card_avatar_item_like_flag_view);
            TextView onlineTv = view.findViewById(R.id.match_card_avatar_item_online_tv);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Left, top and right margins are item_10 and the bottom margin is 0. They are applied
            // on every bind.
            params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            view.setLayoutParams(params);

            // The online badge and the like flag are always hidden on this card.
            onlineTv.setVisibility(View.GONE);
            likeFlagView.setVisibility(View.GONE);

            int gender = userInfo.getGender();
            int typeKey = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
            int typeValue = YoHooTypeID.SDItemTYPE_DETAIL.getType();
            // The gender-based large avatar is the Glide placeholder until the 300 px crop loads.
            // Tapping the image opens the album viewer at position 0.
            int defaultResId = Tools.getUserGenderAvatarBigImg(gender, new int[]{typeKey, typeValue});
            imageView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            setImageViewData(defaultResId, albumInfo.getCropUrl(300), imageView, albumInfos, 0);
        } else {
            // No photos: an existing header view is hidden. If none exists, nothing is created.
            View view = contentVg.findViewById(R.id.match_card_item_user_header_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Address
        String cityName = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // When the user's state equals 1, the country, state and city string is replaced by
        // Tools.getVestParallelAddress().
        if (userInfo.getState() == 1) {
            cityName = Tools.getVestParallelAddress();
        }
        // The address line is shown only for a non-empty city string. Its location icon is tinted
        // with colorPrimary by getRenderingDrawable.
        if (!StringUtils.isEmpty(cityName)) {
            Drawable cityDrawable = getRenderingDrawable(R.mipmap.icon_location_card);
            TextView cityTv = (TextView) super.findViewById(contentVg, R.id.match_card_item_address_tv, R.layout.other_text_item);
            cityTv.setCompoundDrawablesWithIntrinsicBounds(cityDrawable, null, null, null);
            cityTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
            cityTv.setText(cityName);
        } else {
            View view = contentVg.findViewById(R.id.match_card_item_address_tv);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Account
        if (contactInfos.size() > 0) {
            // The nickname is passed so each ContactClickListener can use it for the selected
            // contact type.
            addContactView(contactInfos, contentVg, userInfo.getNickName());
        } else {
            View view = contentVg.findViewById(R.id.match_card_item_contact_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Basic
        String basicValue = getBasicValue(userProfileInfos);
        // The section hides only when both lines are empty. If just one line is empty,
        // initBasicSexValueView hides that line alone.
        String sexValue = getSexValue(userProfileInfos);
        if (StringUtils.isEmpty(basicValue) && StringUtils.isEmpty(sexValue)) {
            View view = contentVg.findViewById(R.id.match_card_item_user_basic_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            initBasicSexValueView(contentVg, basicValue, sexValue);
        }

        // Bedroom
        if (bedroomInfos.size() > 0) {
            // Bedroom labels are shown when at least one entry of the bedroom type exists.
            setBedroomLabelView(bedroomInfos, contentVg);
        } else {
            View view = contentVg.findViewById(R.id.match_card_item_user_bedroom_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Interests
        ProfileDetailInfo interestsInfo = detailInfos.get(YoHooDataID.SDItemDictionaryTypeINTERESTS.getId());

        // The interests entry is the detail entry whose code is the INTERESTS dictionary id.
        // Without one, the interests section is hidden.
        if (interestsInfo != null) {
            setInterestsLabelView(interestsInfo, contentVg);
        } else {
            View view = contentVg.findViewById(R.id.match_card_item_interests_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Extra introduce(max is 5)
        for (int index = 0; index < 5; index++) {
            // There are five tagged slots, but getExtraIntrInfos returns at most two entries, so
            // slots 2 to 4 always take the hide branch.
            if (index < extraIntrInfos.size()) {
                ExtraIntrInfo extraIntrInfo = extraIntrInfos.get(index);
                String title = UIHelper.getString(extraIntrInfo.titleResId);
                String content = extraIntrInfo.content;
                addExtraIntroduceView(title, content, contentVg, index);
            } else {
                // Slots are found by string tag, not id. The tag pattern must match the one used
                // in addExtraIntroduceView.
                View view = contentVg.findViewWithTag("match_card_item_introduce_" + index + "_layout");
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // images view(max is 10)
        for (int i = 1; i < 10; i++) {
            // The index starts at 1 because photo 0 is the header, so up to nine more photos get
            // slots. Album photos past index 9 are not shown.
            if (i < albumInfos.size()) {
                AlbumInfo albumInfo = albumInfos.get(i);
                addPhotoView(albumInfo, contentVg, albumInfos, i);
            } else {
                // The tag pattern must match the one used in addPhotoView. Slots past the album
                // size are hidden.
                View view = contentVg.findViewWithTag("match_card_item_image_" + i + "_layout");
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // The map needs the signed-in user's base info. Both users must have coordinates and be
        // within the distance limit.
        BaseUserInfo myUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (isShowGoogleMap(myUserInfo, userInfo)) {
            // add near converge map
            addNearConvergeMapView(contentVg, userInfo, new ConvergeLocationInfo(myUserInfo, userInfo));
            // When the map is shown, the bottom spacer line is hidden.
            View bottomLineView = super.findViewByView(contentVg, R.id.match_card_item_bottom_line_view);

            if (bottomLineView != null) {
                bottomLineView.setVisibility(View.GONE);
            }
        } else {
            // Without a map, the bottom line keeps a fixed item_128 height, which holds blank
            // space at the end of the scroll content.
            View bottomLineView = super.findViewByView(contentVg, R.id.match_card_item_bottom_line_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLineView.getLayoutParams();
            params.weight = -1;
            params.height = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_128);
            bottomLineView.setLayoutParams(params);

            View nearMapView = contentVg.findViewById(R.id.match_card_item_near_map_layout);
            if (nearMapView != null) {
                nearMapView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keys the contacts by type, and a later duplicate type replaces an earlier one. The result is
     * empty when the config is missing, its contact flag is off, or the list is null.
     */
    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactInfos) {
        AppConfigInfo configurationInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        SparseArray<ProfileContactInfo> sparseArray = new SparseArray<>();
        if (configurationInfo != null && configurationInfo.isContactFlag() && contactInfos != null) {
            for (ProfileContactInfo info : contactInfos) {
                sparseArray.put(info.getType(), info);
            }
        }

        return sparseArray;
    }

    /**
     * Shows the map block for the other user (userInfo) and refreshes the nickname and city under
     * it. The map can be in three states: ready (GoogleMap in the tag), loading (callback in the
     * keyed tag) or not created.
     */
    private void addNearConvergeMapView(ViewGroup contentVg, BaseUserInfo userInfo, ConvergeLocationInfo locationInfo) {
        View mapView = super.findViewById(contentVg, R.id.match_card_item_near_map_layout, R.layout.card_map_item);
        // The container's tag holds the GoogleMap once onMapReady has run. Until then it is null,
        // and a new SupportMapFragment is added and loaded asynchronously. While it loads, the
        // container's keyed tag holds its callback, which a rebind hands the new locations.
        GoogleMap googleMap = (GoogleMap) mapView.getTag();
        OnCardMapReadyCallback loadingCallback = (OnCardMapReadyCallback) mapView.getTag(R.id.card_map_item_container);

        // Ready: the markers and camera are redrawn at once for the current pair of users.
        if (googleMap != null) {
            setGoogleMapData(googleMap, locationInfo);
        } else if (loadingCallback != null) {
            // Loading: only the pending callback's locations are swapped, so onMapReady draws the
            // latest bind's users instead of the first.
            loadingCallback.convergeLocInfo = locationInfo;
        } else {
            OnCardMapReadyCallback mapReadyCallback = new OnCardMapReadyCallback(mapView, locationInfo);
            mapView.setTag(R.id.card_map_item_container, mapReadyCallback);
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // The fragment is committed before getMapAsync. Markers and camera are set later in
            // OnCardMapReadyCallback.onMapReady. The container gets an id of its own, so the
            // fragment lands in this card's container and not in the first one in the activity.
            View mapContainer = mapView.findViewById(R.id.card_map_item_container);
            mapContainer.setId(View.generateViewId());
            fragmentTransaction.add(mapContainer.getId(), mapFragment).commitAllowingStateLoss();
            mapFragment.getMapAsync(mapReadyCallback);
        }

        // The city text uses the same rule as the address section: a user in state 1 gets
        // Tools.getVestParallelAddress() instead of the location string.
        String cityName = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());

        TextView cityTv = mapView.findViewById(R.id.card_map_item_address_tv);
        TextView nickTv = mapView.findViewById(R.id.card_map_item_nick_tv);

        if (userInfo.getState() == 1) {
            cityName = Tools.getVestParallelAddress();
        }

        nickTv.setText(userInfo.getNickName());
        cityTv.setText(cityName);
    }

    /**
     * Returns true only when both users have a location and Tools.getDistance for the two points
     * is below 500000.0. The distance is logged on every call where both locations are present.
     */
    private boolean isShowGoogleMap(BaseUserInfo myInfo, BaseUserInfo objInfo) {
        boolean isShowMap = false;
        if (isHaveLocation(myInfo) && isHaveLocation(objInfo)) {
            double distance = Tools.getDistance(myInfo.getLongitude(), myInfo.getLatitude(), objInfo.getLongitude(), objInfo.getLatitude());
            UIHelper.log("google map distance = " + distance);
            if (distance < 500000.0) {
                isShowMap = true;
            }
        }
        return isShowMap;
    }

    /**
     * A location counts as missing when either the latitude or the longitude is exactly 0.0, so a
     * point on the equator or the prime meridian is treated as missing.
     */
    private boolean isHaveLocation(LocationInfo locationInfo) {
        if (locationInfo.getLatitude() == 0.0 || locationInfo.getLongitude() == 0.0) {
            return false;
        }
        return true;
    }

    /**
     * Clears the map, places the current user's marker and the other user's marker, starts their
     * avatar loads, and fits the camera to both points. Any exception is caught and logged, so a
     * map failure leaves the card blank in that area without crashing the bind.
     */
    private void setGoogleMapData(GoogleMap googleMap, ConvergeLocationInfo locationInfo) {
        try {
            googleMap.clear();

            // The previous markers' tags are cleared before new ones are added. asyncFillMarker
            // only sets an icon when the marker's tag is non-null, so an avatar that finishes
            // loading late cannot change a stale marker.
            Marker myMarker = markers[1];
            Marker objMarker = markers[0];
            if (myMarker != null) {
                myMarker.setTag(null);
            }

            if (objMarker != null) {
                objMarker.setTag(null);
            }

            BaseUserInfo myUser = locationInfo.getMyUser();
            BaseUserInfo objUser = locationInfo.getObjUser();
            // The screen width is read here to size the camera bounds below.
            int screenWidth = fragmentActivity.getResources().getDisplayMetrics().widthPixels;
            LatLng myLatLng = new LatLng(myUser.getLatitude(), myUser.getLongitude());
            LatLng objLatLng = new LatLng(objUser.getLatitude(), objUser.getLongitude());

            Marker newMyMarker = googleMap.addMarker(getUserMarkerOptions(myUser, myLatLng));
            Marker newObjMarker = googleMap.addMarker(getUserMarkerOptions(objUser, objLatLng));

            // A non-null tag marks a marker as current for asyncFillMarker. The user id is used as
            // the tag.
            newObjMarker.setTag(objUser.getUserId());
            newMyMarker.setTag(myUser.getUserId());

            // Each marker is stored before its avatar load starts, which keeps the slot order (0 =
            // other user, 1 = self) that the next call reads.
            markers[0] = newObjMarker;
            asyncFillMarker(newObjMarker, objUser);
            markers[1] = newMyMarker;
            asyncFillMarker(newMyMarker, myUser);

            // The bounds cover exactly the two points. When both points are the same, the bounds
            // shrink to a single point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLatLng).include(objLatLng);
            LatLngBounds bounds = builder.build();

            // This value is passed as the bounds' width. Height is 1.6 times it
            // and edge padding 0.35 times it. Example: a 1080 px screen with item_10 = 30 px gives
            // width 1020, height 1632 and padding 357.
            int mapWidth = screenWidth - App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10) * 2;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, (int) (mapWidth * 1.6f), (int) (mapWidth * 0.35f)));
        } catch (Exception e) {
            UIHelper.log("google map error = " + e.getMessage());
        }
    }

    /**
     * Picks the gender-based circular default avatar, using the same pair of dictionary id and
     * item type as the other gender lookups.
     */
    private int getDefaultUserAvatar(BaseUserInfo userInfo) {
        int typeKey = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
        int typeValue = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        return Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), new int[]{typeKey, typeValue});
    }

    /**
     * The first marker icon is the default avatar, drawn from an inflated marker layout. The real
     * photo replaces it later in asyncFillMarker.
     */
    private MarkerOptions getUserMarkerOptions(BaseUserInfo userInfo, LatLng latLng) {
        View userView = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView userIv = userView.findViewById(R.id.card_map_marker_item_user_iv);
        int defaultResId = getDefaultUserAvatar(userInfo);
        userIv.setImageResource(defaultResId);
        Bitmap bitmap = getViewBitmap(userView);
        return new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. It is measured and laid out
     * against the display size, and a bitmap of the measured size is drawn from it. This assumes
     * the view has no layout pass of its own.
     */
    private Bitmap getViewBitmap(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        // Without measure and layout the view would have size 0, and createBitmap would then fail
        // on a zero width or height.
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();

        // ARGB_8888 keeps the transparent corners of the round avatar.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Loads the user's 150 px crop into a separate marker view. When it is ready, the view is
     * re-rendered into a bitmap and set as the marker icon.
     */
    private void asyncFillMarker(final Marker marker, final BaseUserInfo userInfo) {
        View userView = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView userIv = userView.findViewById(R.id.card_map_marker_item_user_iv);
        int defaultResId = getDefaultUserAvatar(userInfo);

        // circleCrop makes the photo round to match the marker. The placeholder is the same
        // default avatar used by getUserMarkerOptions.
        RequestOptions requestOptions = new RequestOptions().placeholder(defaultResId)
                .centerCrop().circleCrop();

        // The load uses the application context, so it is not tied to the activity's lifecycle and
        // can complete after the card has been rebound.
        Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        userIv.setImageDrawable(resource);

                        Bitmap bitmap = getViewBitmap(userView);
                        // A null tag means setGoogleMapData has since replaced this marker, so the
                        // finished image is dropped.
                        if (marker.getTag() != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                });
    }

    /**
     * The map readiness callback for one map container. It also consumes marker taps.
     */
    class OnCardMapReadyCallback implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
        /**
         * Not final: addNearConvergeMapView swaps it while the map loads, so onMapReady uses the
         * most recent locations.
         */
        private ConvergeLocationInfo convergeLocInfo;
        private View containerView;

        public OnCardMapReadyCallback(View containerView, ConvergeLocationInfo convergeLocationInfo) {
            this.convergeLocInfo = convergeLocationInfo;
            this.containerView = containerView;
        }

        /**
         * Runs once the fragment's map exists. The map is saved first, then the listener and data
         * are set, then gestures are locked so the map cannot be panned or zoomed.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Storing the map in the container tag sends later binds of this card down the ready
            // branch of addNearConvergeMapView.
            this.containerView.setTag(googleMap);
            googleMap.setOnMarkerClickListener(this);
            setGoogleMapData(googleMap, convergeLocInfo);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        }

        /**
         * Returning true marks the tap as handled, so the Maps SDK does not do its default marker
         * behaviour of centring the camera and opening an info window.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            return true;
        }
    }

    /**
     * Builds the bedroom section with a bold italic title and one label per entry. Each label
     * reads "<dictionary label> - Yes/No/Maybe", and its background is chosen by the value.
     */
    private void setBedroomLabelView(ArrayList<ProfileDetailInfo> list, ViewGroup contentVg) {
        LinearLayout linearLayout = (LinearLayout) super.findViewById(contentVg, R.id.match_card_item_user_bedroom_layout, R.layout.card_linear_item);
        TextView titleTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_user_bedroom_title_tv, R.layout.other_text_item);
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        titleTv.setText(R.string.lab_my_bedroom);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);

        // The labels dictionary is loaded once per bind and keyed by code string, so each label
        // lookup is a map get.
        int typeKey = YoHooDataID.SDItemDictionaryTypeMYBEDROOM.getId();
        HashMap<String, String> bedroomMap = findBedroomKeys(typeKey);
        LabelsView labelsView = (LabelsView) super.findViewById(linearLayout, R.id.match_card_item_user_bedroom_label_view, R.layout.other_label_item);

        labelsView.setLabels(list, new LabelsView.LabelTextProvider<ProfileDetailInfo>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, ProfileDetailInfo vo) {
                // Value "0" means Yes and "1" means No. Any other value, including "2", is shown
                // as Maybe.
                String dataValue = "0".equals(vo.getValue()) ? "Yes" : "1".equals(vo.getValue()) ? "No" : "Maybe";
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                String dataKey = bedroomMap.get(String.valueOf(vo.getCode()));

                // Only values 0, 1 and 2 set a background. For any other value the label keeps
                // whatever background it already had.
                if ("0".equals(vo.getValue())) {
                    label.setBackgroundResource(R.drawable.android_ffcocb_ripple_circle_style);
                } else if ("1".equals(vo.getValue())) {
                    label.setBackgroundResource(R.drawable.android_4cd6b6_ripple_circle_style);
                } else if ("2".equals(vo.getValue())) {
                    label.setBackgroundResource(R.drawable.android_eab72c_ripple_circle_style);
                }
                return dataKey + " - " + dataValue;
            }
        });
    }

    /**
     * Builds the interests section. The selected dictionary entries are the labels, and each shows
     * only its display text.
     */
    private void setInterestsLabelView(ProfileDetailInfo vo, ViewGroup contentVg) {
        LinearLayout linearLayout = (LinearLayout) super.findViewById(contentVg, R.id.match_card_item_interests_layout, R.layout.card_linear_item);
        TextView titleTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_interests_title_tv, R.layout.other_text_item);
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        titleTv.setText(R.string.lab_my_interests);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);

        // The labels come back in dictionary order, not in the order the user picked them.
        List<MutableArray> mutableArrays = findMutableArray(vo);
        LabelsView labelsView = (LabelsView) super.findViewById(linearLayout, R.id.match_card_item_interests_label_view, R.layout.other_label_item);
        labelsView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray vo) {
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                return vo.getKey();
            }
        });
    }

    /**
     * Decodes the bedroom dictionary JSON into a map from id (element 1 of each row) to display
     * label (element 0 of each row). A repeated id keeps the last label.
     */
    private HashMap<String, String> findBedroomKeys(int typeKey) {
        HashMap<String, String> map = new HashMap<>();

        int typeValue = YoHooTypeID.SDItemTYPE_BEDROOM.getType();
        // The lookup key is the dictionary id combined with the bedroom item type. The stored
        // value must be a JSON array of string arrays, each with at least two elements.
        KeyValue keyValue = AppDataManager.Instance().findDataById(new int[]{typeKey, typeValue});
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> arrays = new Gson().fromJson(keyValue.getValue(), type);

        for (int i = 0; i < arrays.size(); i++) {
            List<String> items = arrays.get(i);
            map.put(items.get(1), items.get(0)); // key value
        }

        return map;
    }

    /**
     * Returns the dictionary entries whose id appears in the comma-separated value of vo. For
     * example, rows [["Music","3"],["Art","5"]] with value "5,3" give Music, then Art.
     */
    private List<MutableArray> findMutableArray(ProfileDetailInfo vo) {
        int typeKey = vo.getCode();
        int typeValue = YoHooTypeID.SDItemTYPE_DETAIL.getType();

        KeyValue keyValue = AppDataManager.Instance().findDataById(new int[]{typeKey, typeValue});
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> arrays = new Gson().fromJson(keyValue.getValue(), type);

        List<MutableArray> mutableArrays = new ArrayList<>();

        for (int i = 0; i < arrays.size(); i++) {
            List<String> items = arrays.get(i);
            String id = items.get(1);
            String label = items.get(0);
            // A third row element, when present, is carried in MutableArray as extra.
            String extra = items.size() > 2 ? items.get(2) : null;
            MutableArray entry = new MutableArray(id, label, extra);
            String selectedIds = vo.getValue();
            // With no selection every row is skipped, so the result is empty. An id listed twice
            // in the value adds its entry twice.
            if (StringUtils.isEmpty(selectedIds)) continue;
            String[] arr = selectedIds.split(",");
            for (int j = 0; j < arr.length; j++) {
                String s = arr[j];
                if (id.equals(s)) {
                    mutableArrays.add(entry);
                }
            }

        }
        return mutableArrays;
    }

    /**
     * Fills photo slot index with a container found by tag and a ConstrainImageView inside it. The
     * 300 px crop is shown, with the default picture as placeholder.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup contentVg, List<AlbumInfo> albumInfos, int index) {
        View imageView = super.findViewByTag(contentVg, "match_card_item_image_" + index + "_layout", R.layout.card_general_container_item);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The margins are item_10 on the sides and item_15 on top. This spacing sets photos apart
        // from the header, which uses item_10 on top.
        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        imageView.setLayoutParams(params);

        LinearLayout linearLayout = imageView.findViewById(R.id.card_general_container_item_layout);
        ConstrainImageView iv = super.findViewByImageView(linearLayout, R.id.match_card_item_image_iv);
        iv.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // The height is set to wrap content and the weight to -1 on every bind.
        params2.weight = -1;
        params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        iv.setLayoutParams(params2);
        // The index is passed on so that tapping this photo opens the viewer at the same album
        // position.
        setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300), iv, albumInfos, index);
    }

    /**
     * Pairs a title string resource with the body text for one intro slot.
     */
    static class ExtraIntrInfo {
        private int titleResId;
        private String content;

        public ExtraIntrInfo(int titleResId, String content) {
            this.titleResId = titleResId;
            this.content = content;
        }
    }

    /**
     * Collects the non-empty intro texts in fixed order: about me, then looking for. The list
     * index becomes the slot index, so when about me is empty, looking for moves to slot 0.
     */
    private List<ExtraIntrInfo> getExtraIntrInfos(ExtraIntroduceInfo extraIntroduceInfo) {
        List<ExtraIntrInfo> extraIntrInfos = new ArrayList<>();

        if (!StringUtils.isEmpty(extraIntroduceInfo.getAboutMe())) {
            extraIntrInfos.add(new ExtraIntrInfo(R.string.lab_about_me, extraIntroduceInfo.getAboutMe()));
        }

        if (!StringUtils.isEmpty(extraIntroduceInfo.getLookingFor())) {
            extraIntrInfos.add(new ExtraIntrInfo(R.string.lab_looking_for, extraIntroduceInfo.getLookingFor()));
        }

        return extraIntrInfos;
    }

    /**
     * Builds the contacts section: a bold title and a row of Line, Facebook, WhatsApp and
     * Instagram icons. Each icon gets a ContactClickListener for its contact type with the full
     * keyed array.
     */
    private void addContactView(SparseArray<ProfileContactInfo> contactInfos, ViewGroup contentVg, String nickName) {
        LinearLayout linearLayout = (LinearLayout) super.findViewById(contentVg, R.id.match_card_item_contact_layout, R.layout.card_linear_item);
        TextView titleTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_contact_title_tv, R.layout.other_text_item);
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        titleTv.setText(R.string.lab_my_contacts);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);

        View contactView = super.findViewById(linearLayout, R.id.match_card_item_contact_link_layout, R.layout.me_contact_item);
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView contactLineIv = contactView.findViewById(R.id.me_header_item_contact_line_iv);
        ImageView contactFacebookIv = contactView.findViewById(R.id.me_header_item_contact_facebook_iv);
        ImageView contactWhatsappIv = contactView.findViewById(R.id.me_header_item_contact_whatsapp_iv);
        ImageView contactInstagramIv = contactView.findViewById(R.id.me_header_item_contact_instagram_iv);

        // All four listeners get the whole array. Each one reads only the entry for its own
        // ContactDataID.
        contactLineIv.setOnClickListener(new ContactClickListener(contactInfos, ContactDataID.ConfigConnectTypeLine, nickName, fragmentActivity));
        contactFacebookIv.setOnClickListener(new ContactClickListener(contactInfos, ContactDataID.ConfigConnectTypeFacebook, nickName, fragmentActivity));
        contactWhatsappIv.setOnClickListener(new ContactClickListener(contactInfos, ContactDataID.ConfigConnectTypeWhatsapp, nickName, fragmentActivity));
        contactInstagramIv.setOnClickListener(new ContactClickListener(contactInfos, ContactDataID.ConfigConnectTypeInstagram, nickName, fragmentActivity));

        // The row's layout params are new on every bind, with item_10 on the sides and item_15 on
        // top.
        contactParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        contactView.setLayoutParams(contactParams);
    }

    /**
     * Returns a dark translucent tint when the contact for this type is missing or has an empty
     * value, and a transparent tint otherwise.
     */
    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> sparseArray, ContactDataID contactDataID) {
        ProfileContactInfo contactInfo = sparseArray.get(contactDataID.getId());
        boolean flag = contactInfo == null || StringUtils.isEmpty(contactInfo.getValue());
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(App.mContext, flag ? R.color.color99000000 : android.R.color.transparent));
        return colorStateList;
    }

    /**
     * Builds the details section with up to two lines: the basics line and the sexuality line.
     * Each line has its own tinted icon and is hidden when its text is empty.
     */
    private void initBasicSexValueView(ViewGroup contentVg, String basicValue, String sexValue) {
        LinearLayout linearLayout = (LinearLayout) super.findViewById(contentVg, R.id.match_card_item_user_basic_layout, R.layout.card_linear_item);
        TextView titleTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_user_basic_title_tv, R.layout.other_text_item);
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        titleTv.setText(R.string.lab_my_details);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);

        // The basics line shows height, languages, zodiac, smoking and drinking as produced by
        // getBasicValue.
        if (!StringUtils.isEmpty(basicValue)) {
            Drawable mingpianDrawable = getRenderingDrawable(R.mipmap.icon_mingpian);
            TextView basicValueTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_user_basic_info_tv, R.layout.other_text_item);
            basicValueTv.setCompoundDrawablesWithIntrinsicBounds(mingpianDrawable, null, null, null);
            basicValueTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
            // The text goes through Html.fromHtml, so any markup in the joined string (for example
            // from the languages format string) is rendered rather than shown as tags.
            basicValueTv.setText(Html.fromHtml(basicValue));
        } else {
            View basicValueTv = linearLayout.findViewById(R.id.match_card_item_user_basic_info_tv);
            if (basicValueTv != null) {
                basicValueTv.setVisibility(View.GONE);
            }
        }

        if (!StringUtils.isEmpty(sexValue)) {
            Drawable xinDrawable = getRenderingDrawable(R.mipmap.icon_xin);
            TextView sexValueTv = (TextView) super.findViewById(linearLayout, R.id.match_card_item_user_basic_sex_tv, R.layout.other_text_item);
            sexValueTv.setCompoundDrawablesWithIntrinsicBounds(xinDrawable, null, null, null);
            sexValueTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
            sexValueTv.setText(Html.fromHtml(sexValue));
        } else {
            View sexValueTv = linearLayout.findViewById(R.id.match_card_item_user_basic_sex_tv);
            if (sexValueTv != null) {
                sexValueTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fields are listed in display order: height, languages, zodiac, smoking, drinking. Each
     * is paired with its label resource and its dictionary id.
     */
    private String getBasicValue(ArrayList<ProfileDetailInfo> userProfileInfos) {
        List<UserProInfo> dataInfos = new ArrayList<>();
        dataInfos.add(new UserProInfo(R.string.lab_height, YoHooDataID.SDItemDictionaryTypeHEIGHT.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_languages, YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_zodiac, YoHooDataID.SDItemDictionaryTypeZODIAC.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_smoking, YoHooDataID.SDItemDictionaryTypeSMOKING.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_drinking, YoHooDataID.SDItemDictionaryTypeDRINKING.getId()));

        return getExtraText(dataInfos, userProfileInfos);
    }

    /**
     * Same as getBasicValue, for sexuality, pronouns and drugs in that order.
     */
    public String getSexValue(ArrayList<ProfileDetailInfo> userProfileInfos) {
        List<UserProInfo> dataInfos = new ArrayList<>();
        dataInfos.add(new UserProInfo(R.string.lab_sexuality, YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_pronouns, YoHooDataID.SDItemDictionaryTypePRONOUNS.getId()));
        dataInfos.add(new UserProInfo(R.string.lab_drugs, YoHooDataID.SDItemDictionaryTypeDRUGS.getId()));

        return getExtraText(dataInfos, userProfileInfos);
    }

    /**
     * For each field that has a stored detail value, the ids are converted to labels, the
     * languages format is applied when needed, and the parts are joined with ", ". For example,
     * height "170" and smoking "No" give "170, No".
     */
    private String getExtraText(List<UserProInfo> dataInfos, ArrayList<ProfileDetailInfo> userProfileInfos) {
        StringBuffer buffer = new StringBuffer();
        for (UserProInfo dataInfo : dataInfos) {
            // Only entries of the detail item type are searched. A field with no entry returns
            // null and is skipped.
            String value = getExtraValue(dataInfo.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), userProfileInfos);
            if (!StringUtils.isEmpty(value)) {
                String source = toLabelText(value, dataInfo.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType());
                String append = descAppendStr(source, dataInfo.getDataID());
                // The separator goes only before the second and later parts, so there is no
                // leading comma.
                if (!StringUtils.isEmpty(buffer.toString())) {
                    append = ", " + append;
                }
                buffer.append(append);
            }
        }
        return buffer.toString();
    }

    /**
     * Turns a comma-separated id list into a joined label string using the dictionary for typeKey
     * with item type typeValue. Labels follow dictionary order.
     */
    private String toLabelText(String value, int typeKey, int typeValue) {
        // The split is on bare commas, so the ids must not carry spaces. For example, "3, 5"
        // matches only id 3.
        String[] strs = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(new int[]{typeKey, typeValue});
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> arrays = new Gson().fromJson(keyValue.getValue(), type);

        List<MutableArray> mutableArrays = new ArrayList<>();

        // Each row is [label, id, optional extra]. A row is added once for each time its id
        // appears in the value.
        for (int i = 0; i < arrays.size(); i++) {
            List<String> items = arrays.get(i);
            String id = items.get(1);
            String label = items.get(0);
            String extra = items.size() > 2 ? items.get(2) : null;
            MutableArray entry = new MutableArray(id, label, extra);

            for (int j = 0; j < strs.length; j++) {
                String s = strs[j];
                if (id.equals(s)) {
                    mutableArrays.add(entry);
                }
            }
        }


        // The separator depends on the field. Height and age use " - ", so two entries can show a
        // range. Every other field uses ", ".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mutableArrays.size(); i++) {
            MutableArray entry = mutableArrays.get(i);
            String join = ", ";
            if (typeKey != YoHooDataID.SDItemDictionaryTypeHEIGHT.getId() && typeKey != YoHooDataID.SDItemDictionaryTypeAGE.getId()) {
                join = ", ";
                // For languages, the last item is joined with the lab_and string only when there
                // are three or more. For example, A, B, C gives "A, B" followed by lab_and and
                // "C", while A, B gives "A, B".
                if (typeKey == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId() && i == (mutableArrays.size() - 1) && i >= 2) {
                    join = UIHelper.getString(R.string.lab_and);
                }
            } else {
                join = " - ";
            }
            String key = entry.getKey();
            if (!StringUtils.isEmpty(buffer.toString())) {
                key = join + key;
            }
            buffer.append(key);
        }
        return buffer.toString();
    }

    /**
     * Only the languages field is wrapped. Its joined labels are substituted into the
     * lab_languages_append format string.
     */
    private String descAppendStr(String desc, int typeKey) {
        String desc2 = desc;
        if (typeKey == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()) { // only Languages
            desc2 = UIHelper.getString(R.string.lab_languages_append, desc2);
        }
        return desc2;
    }

    /**
     * Returns the value of the first profile entry with a matching type and code, or null when
     * there is none or the list is null or empty.
     */
    private String getExtraValue(int dataId, int typeId, ArrayList<ProfileDetailInfo> userProfileInfos) {
        if (userProfileInfos != null && userProfileInfos.size() > 0) {
            for (ProfileDetailInfo profileDetailVo : userProfileInfos) {
                if (profileDetailVo.getType() == typeId && profileDetailVo.getCode() == dataId) {
                    return profileDetailVo.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Loads a drawable and tints it colorPrimary with SRC_ATOP, which keeps the icon's alpha
     * shape. A null drawable is returned unchanged, and the text view then shows no icon.
     */
    private Drawable getRenderingDrawable(int drawableResID) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, drawableResID);
        if (drawable != null) {
            // ContextCompat.getDrawable may hand back a drawable whose state is shared with other
            // uses of the same resource, so the filter can also reach those uses.
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Fills intro slot index, found by its string tag, with a bold 20 sp title and grey body text.
     * The tag pattern must match the one initContentView uses when hiding slots.
     */
    private void addExtraIntroduceView(String title, String desc, ViewGroup contentVg, int index) {
        LinearLayout linearLayout = (LinearLayout) super.findViewByTag(contentVg, "match_card_item_introduce_" + index + "_layout", R.layout.card_linear_item);
        TextView introduceTitle = (TextView) super.findViewById(linearLayout, R.id.match_card_item_introduce_title_tv, R.layout.other_text_item);
        introduceTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        introduceTitle.setTextColor(Color.BLACK);
        introduceTitle.setTextSize(20);
        introduceTitle.setText(title);

        TextView introduceDesc = (TextView) super.findViewById(linearLayout, R.id.match_card_item_introduce_content_tv, R.layout.other_text_item);
        introduceDesc.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
        introduceDesc.setText(desc);
    }

    /**
     * Loads url into iv with a centre-cropped placeholder and sets a tap that opens the album
     * viewer. The same method serves the header (position 0) and the photo slots.
     */
    private void setImageViewData(int defaultAvatar, String url, ImageView iv, List<AlbumInfo> albumInfos, int position) {
        RequestOptions requestOptions = new RequestOptions().placeholder(defaultAvatar).centerCrop();
        Glide.with(App.mContext).load(url).apply(requestOptions).into(iv);

        // The listener captures albumInfos and position from this bind. Rebinding replaces it, so
        // a tap always uses the current user's album.
        iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ArrayList<String> urls = new ArrayList<>();
                Intent intent = new Intent(App.mContext, NetWorkResourceCheckActivity.class);

                // The viewer gets the full image URLs from getUrl, not the cropped ones used on
                // the card, in album order so that position lines up.
                for (AlbumInfo albumInfo : albumInfos) {
                    urls.add(albumInfo.getUrl());
                }
                intent.putExtra("resourceUris", urls);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", position);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Holds the card's fixed child views, found once per root view and reused through the view
     * tag.
     */
    protected static class ViewHolder {
        TextView nameTv;
        TextView ageTv;
        ViewGroup contentVg;

        ImageView likeIv;
        ImageView nopeIv;
        ScrollView scrollView;
        View rightView;

        /**
         * Each id must exist in the card layout. A missing id leaves its field null, and the first
         * bind that uses that field fails.
         */
        public ViewHolder(View view) {
            ageTv = view.findViewById(R.id.match_card_item_age_tv);
            nameTv = view.findViewById(R.id.match_card_item_name_tv);
            likeIv = view.findViewById(R.id.match_card_item_like_iv);
            nopeIv = view.findViewById(R.id.match_card_item_nope_iv);
            rightView = view.findViewById(R.id.match_card_item_right_view);
            scrollView = view.findViewById(R.id.match_card_item_scroll_view);
            contentVg = view.findViewById(R.id.match_card_item_content_layout);
        }

        public TextView getNameTv() {
            return nameTv;
        }

        public TextView getAgeTv() {
            return ageTv;
        }

        public ViewGroup getContentVg() {
            return contentVg;
        }
    }
}
