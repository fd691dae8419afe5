/*
 * Shows a user's profile card. It reads userId, nickName, position and svgaUrl from the launching
 * URI, asks UserPresenter for the user's details, and builds the card when findDataCallBack
 * receives the findUserDetail result. The card is assembled at run time into one vertical layout:
 * a lead photo, location, contacts, detail lines, bedroom and interest labels, introduction texts
 * mixed with the remaining album photos, and then either a map of both users or a spacer. Profile
 * codes become readable text through JSON dictionaries from AppDataManager, parsed with Gson. On
 * another user's card, a successful block or report posts an event, removes the conversation and
 * closes the card.
 */
package com.jalritec.pure.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.zentafen.library.activity.BaseMvpActivity;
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
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
import com.zentafen.library.view.EmptyRelativeView;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Description:     用户名片
 */
public class UserVisitingCardActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, EmptyRelativeView.FailedListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private TextView headerTv;
    private EmptyRelativeView emptyView;
    private ImageButton hiMsgOperateIb;
    private TextView userAgeTv;
    private LinearLayout contentLayout;
    private View rightView;
    /**
     * Query parameters of the launching URI. position is parsed as an int only when it is passed
     * on to SayHiActivity. A non-empty svgaUrl starts a gift animation once the card is built.
     */
    private String userId, position, svgaUrl;
    /**
     * True when userId matches the logged-in user. It hides the operate view, the say-hi button
     * and the map.
     */
    private boolean isMe = false;
    /**
     * Set only by a successful findUserDetail result and null until then, so the click and event
     * handlers check it before use.
     */
    private UserDetailInfo userDetailInfo;
    /**
     * Pair of users for the map. It is set in initContentView just before the map fragment is
     * added, because onMapReady reads it when the map arrives later and does nothing while it is
     * null.
     */
    private ConvergeLocationInfo convergeLocInfo;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        // Without a session token the app is sent back to the splash screen, and false is returned
        // before any layout is set.
        if (StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
            ((App) App.mContext).exitAppStartSplash();
            return false;
        }
        super.setContentView(R.layout.activity_user_visiting_card);
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        Uri uri = intent.getData();
        // getData() must be non-null here. Each value read below is a query parameter and is null
        // when it is absent.
        userId = uri.getQueryParameter("userId");
        svgaUrl = uri.getQueryParameter("svgaUrl");
        position = uri.getQueryParameter("position");
        String nickName = uri.getQueryParameter("nickName");

        headerTv = super.findViewById(R.id.header_layout_content_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);

        userAgeTv = super.findViewById(R.id.activity_user_visiting_card_age_tv);
        hiMsgOperateIb = super.findViewById(R.id.activity_user_visiting_card_hi_operate_ib);

        contentLayout = super.findViewById(R.id.activity_user_visiting_card_content_layout);
        emptyView = super.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);

        // A null userId makes this false, because equals never matches null.
        isMe = AppUserManager.Instance().getBaseUserInfo().getUserId().equals(userId);
        rightView.setVisibility(isMe ? View.GONE : View.VISIBLE);
        headerTv.setText(nickName);
        // The header first shows the nickname taken from the URI; the detail request fills in the
        // rest of the screen when it returns.
        loadData(userId);
    }

    /**
     * Puts the VIP badge to the right of the header title, and fills the age chip with the gender
     * icon, the gender background and the age computed from the birthday.
     */
    private void setHeaderViewData(AppUserInfo appUserInfo) {
        int gender = appUserInfo.getGender();
        boolean vipFlag = appUserInfo.isVipFlag();

        // The pair {gender dictionary id, detail type} tells Tools which dictionary maps the
        // gender code to its icons.
        int[] keyID = new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        headerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, vipFlag ? R.mipmap.icon_vip_medium : 0, 0);
        int drawableId = Tools.getUserGenderIcon(gender, keyID);
        int backgroundId = Tools.getUserGenderIconBg(gender, keyID);
        userAgeTv.setBackgroundResource(backgroundId);
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        userAgeTv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        userAgeTv.setText(String.valueOf(age));
    }

    /**
     * Indexes the entries of one type by code. When two entries share a code, the later one
     * replaces the earlier one, and a null list gives an empty array.
     */
    private SparseArray<ProfileDetailInfo> getProfileDetailInfos(List<ProfileDetailInfo> profileDetailInfoArray, int type) {
        SparseArray<ProfileDetailInfo> sparseArray = new SparseArray<>();
        if (profileDetailInfoArray != null) {
            for (ProfileDetailInfo info : profileDetailInfoArray) {
                if (info.getType() == type) {
                    sparseArray.put(info.getCode(), info);
                }
            }
        }
        return sparseArray;
    }


    /**
     * Keeps every entry of the given type in input order, duplicates included. A null list yields
     * an empty list.
     */
    private ArrayList<ProfileDetailInfo> getBedroomDetailInfos(List<ProfileDetailInfo> profileDetailInfoArray, int type) {
        ArrayList<ProfileDetailInfo> detailInfoArray = new ArrayList<>();
        if(profileDetailInfoArray != null) {
            for(ProfileDetailInfo info : profileDetailInfoArray) {
                if(info.getType() == type) {
                    detailInfoArray.add(info);
                }
            }
        }
        return detailInfoArray;
    }

    /**
     * The button image follows isSayHi: the message icon once a greeting exists, the say-hi icon
     * otherwise. The button stays hidden on one's own card.
     */
    private void setOtherUserData(UserDetailInfo userDetailInfo) {
        int drawableResId = userDetailInfo.isSayHi() ? R.mipmap.icon_message : R.mipmap.icon_say_hi;
        hiMsgOperateIb.setImageResource(drawableResId);
        hiMsgOperateIb.setVisibility(isMe ? View.GONE : View.VISIBLE);
        initContentView(userDetailInfo, contentLayout);
        // The tag holds isSayHi as it was at load time; a later SayHiInfo event updates
        // userDetailInfo and the icon but not this tag.
        hiMsgOperateIb.setTag(userDetailInfo.isSayHi());
    }

    /**
     * Rebuilds the whole card in a fixed order. index holds the position of the last album photo
     * used, starting at -1 for none. The first photo leads the card, and the details, bedroom and
     * interests sections each take one more photo when they are present. The remaining photos are
     * mixed with the introduction texts. Example with five photos, details and bedroom shown and
     * no interests: photos 0, 1 and 2 are used and two are left.
     */
    private void initContentView(UserDetailInfo userDetailInfo, ViewGroup container) {
        // Clearing first means a repeated load replaces the card rather than adding a second copy
        // below it.
        container.removeAllViews();
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albums = userDetailInfo.getAlbumInfos();

        if(albums == null) {
            albums = new ArrayList<AlbumInfo>();
        }
        // Holds only the non-empty about-me and looking-for texts, in that order.
        List<ExtraIntrInfo> extraIntrInfoList = getExtraIntrInfos(userDetailInfo.getExtraIntroduceInfo());
        //基础信息
        ArrayList<ProfileDetailInfo> profileDetailInfos = userDetailInfo.getProfileDetailInfos();
        //联系方式
        SparseArray<ProfileContactInfo> contactInfo = getContactInfos(userDetailInfo.getContactDetailList());

        // Bedroom entries keep their list order for the labels. Detail entries are indexed by code
        // so that a single code, such as interests, can be fetched directly.
        ArrayList<ProfileDetailInfo> bedroomDetailInfos = getBedroomDetailInfos(profileDetailInfos, YoHooTypeID.SDItemTYPE_BEDROOM.getType());

        SparseArray<ProfileDetailInfo> detailInfoArray = getProfileDetailInfos(profileDetailInfos, YoHooTypeID.SDItemTYPE_DETAIL.getType());
        int index = -1;
        // The lead photo uses a gender-based large avatar as its placeholder and a top margin of
        // item_10, smaller than the item_15 used by later photos.
        if (albums.size() > 0) {
            index++;
            AlbumInfo info = albums.get(0);
            View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
            container.addView(view);
            // Layout params exist only after addView, which assigns default params from the
            // container. That is why the view is added first, and why the container must be a
            // LinearLayout for this cast to succeed.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            view.setLayoutParams(params);
            ViewGroup itemLayout = view.findViewById(R.id.card_general_container_item_layout);
            ConstrainImageView imageView = new ConstrainImageView(App.mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemLayout.addView(imageView);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imgParams.weight = -1;
            imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(imgParams);
            int imgResId = Tools.getUserGenderAvatarBigImg(appUserInfo.getGender(),
                    new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
            imageView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            // The image shows info.getCropUrl(300). Clicking it opens the full album starting at
            // index, which is 0 here.
            setImageViewData(imgResId, info.getCropUrl(300), imageView, albums, index);
        }
        String address = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        // A state of 1 replaces the country, state and city string with
        // Tools.getVestParallelAddress().
        if(appUserInfo.getState() == 1) {
            address = Tools.getVestParallelAddress();
        }
        // The location row is skipped entirely when the resulting string is empty.
        if (!StringUtils.isEmpty(address)) {
            Drawable drawable = getRenderingDrawable(R.mipmap.icon_location_card);
            // Location row: the pin icon is tinted with colorPrimary and the text is color666666.
            TextView addressTv = (TextView) (LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null));
            addressTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            addressTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
            container.addView(addressTv);
            addressTv.setText(address);
        }

        // Contacts appear only when getContactInfos returned entries, which also requires the
        // contact flag in the app configuration.
        if (contactInfo.size() > 0) {
            addTitleView(container, UIHelper.getString(R.string.lab_my_contacts));
            addContactView(contactInfo, container, appUserInfo.getNickName());
        }

        // Both summaries are built from the detail dictionaries. The heading is added when either
        // one is non-empty, and each line only when its own text is non-empty.
        String basicValue = getBasicValue(profileDetailInfos);
        String sexualityValue = getSexValue(profileDetailInfos);
        if (!StringUtils.isEmpty(basicValue) || !StringUtils.isEmpty(sexualityValue)) {
            addTitleView(container, UIHelper.getString(R.string.lab_my_details));
            if (!StringUtils.isEmpty(basicValue)) {
                initBasicSexValueView(container, basicValue, R.mipmap.icon_mingpian);
            }
            if (!StringUtils.isEmpty(sexualityValue)) {
                initBasicSexValueView(container, sexualityValue, R.mipmap.icon_xin);
            }

            // index + 1 is the number of photos used so far, so this takes the next photo only if
            // one is left.
            if (albums.size() > index + 1) {
                index++;
                AlbumInfo info = albums.get(index);
                addPhotoView(info, container, albums, index);
            }
        }

        if(bedroomDetailInfos.size() > 0) {
            // The bedroom and interests sections below each take one extra photo in the same way,
            // but only when the section is shown.
            addTitleView(container, UIHelper.getString(R.string.lab_my_bedroom));
            setBedroomLabelView(bedroomDetailInfos, container);

            if (albums.size() > index + 1) {
                index++;
                AlbumInfo info = albums.get(index);
                addPhotoView(info, container, albums, index);
            }
        }

        // Interests are one detail entry whose comma-separated value lists the chosen dictionary
        // ids.
        ProfileDetailInfo interestsInfo = detailInfoArray.get(YoHooDataID.SDItemDictionaryTypeINTERESTS.getId());
        if(interestsInfo != null) {
            addTitleView(container, UIHelper.getString(R.string.lab_my_interests));
            setInterestsLabelView(interestsInfo, container);

            if (albums.size() > index + 1) {
                index++;
                AlbumInfo info = albums.get(index);
                addPhotoView(info, container, albums, index);
            }
        }

        // surplusPhotoCount counts the album photos still unused. The albums null check is always
        // true at this point, since a null list was replaced above.
        int introLength = extraIntrInfoList.size();
        int surplusPhotoCount = (albums != null) ? albums.size() : 0;
        // Example: five photos with index at 2 leaves 5 - 3 = 2 photos.
        surplusPhotoCount = surplusPhotoCount - (index + 1);

        // There are three cases. With no photos left, all introductions are printed. With no
        // introductions, all remaining photos are printed. With both, an introduction and a photo
        // alternate, and then whatever remains of the longer list is appended. Nothing is added
        // when both counts are zero.
        if(surplusPhotoCount <= 0 && introLength >= 1) {
            for (int i = 0; i < introLength; i++) {
                ExtraIntrInfo extraIntrInfo =  extraIntrInfoList.get(i);
                 addExtraIntroduceView(UIHelper.getString(extraIntrInfo.titleResId), extraIntrInfo.content, container);
            }
        } else if(introLength <= 0 && surplusPhotoCount >= 1){
            for (int i = 0; i < surplusPhotoCount; i++) {
                index ++;
                addPhotoView(albums.get(index), container, albums, index);
            }
        } else if(introLength >= 1 && surplusPhotoCount >= 1) {
            // Example: two introductions and three photos give min 2. The order is intro 0, photo,
            // intro 1, photo, and then at i == 1 the loop over k adds the third photo.
            int min = Math.min(introLength, surplusPhotoCount);

            for (int i = 0; i < min; i++) {
                ExtraIntrInfo intrInfo =  extraIntrInfoList.get(i);
                addExtraIntroduceView(UIHelper.getString(intrInfo.titleResId), intrInfo.content, container);
                index++;
                addPhotoView(albums.get(index), container, albums, index);
                // The tail is appended once, on the last paired step, starting right after the
                // last paired item.
                if(i == min - 1) {
                    if(min < introLength) {
                        for(int j = i + 1; j < introLength; j++) {
                            ExtraIntrInfo intrInfo2 = extraIntrInfoList.get(j);
                            addExtraIntroduceView(UIHelper.getString(intrInfo2.titleResId), intrInfo2.content, container);
                        }
                    } else if(min < surplusPhotoCount) {
                        for(int k = i + 1; k < surplusPhotoCount; k++) {
                            index++;
                            addPhotoView(albums.get(index), container, albums, index);
                        }
                    }
                }
            }
        }
        // The map needs coordinates for both the viewer and the shown user, and it is never shown
        // on one's own card.
        BaseUserInfo myUser = AppUserManager.Instance().getBaseUserInfo();

        if(!isMe && isShowGoogleMap(myUser, appUserInfo)) {
            // Stored before the fragment is added so that onMapReady can read it.
            convergeLocInfo = new ConvergeLocationInfo(myUser, appUserInfo);
            // The map and the spacer go into contentLayout, which is the same layout that
            // setOtherUserData passes in as container.
            addNearConvergeMapView(contentLayout, appUserInfo);
        } else {
            // In place of the map, an empty view of height item_128 ends the card.
            View view = new View(App.mContext);
            contentLayout.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = -1;
            params.height = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_128);
            view.setLayoutParams(params);
        }

        // A gift animation plays once per load when the URI carried svgaUrl. If the file is
        // already cached it plays directly; otherwise it plays after AsyncGiftCache has fetched
        // the file.
        if(!StringUtils.isEmpty(svgaUrl)) {
            File giftFile = getGiftFile(svgaUrl);
            if(giftFile.exists()) {
                String giftName = giftFile.getName();
                // The route receives the file name without its extension.
                String svgaName = giftName.substring(0, giftName.lastIndexOf("."));
                ARouter.getInstance().build("/interact/GiftPlayActivity")
                        .withString("svgaName", svgaName)
                        .navigation();
            } else {
                AsyncGiftCache asyncGiftCache = new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {

                    @Override
                    public void onPostExecute(File file) {
                        // A null or missing file means the fetch produced nothing, and then
                        // nothing is played.
                        if(file != null && file.exists()) {
                            String giftName = file.getName();
                            String svgaName = giftName.substring(0, giftName.lastIndexOf("."));
                            ARouter.getInstance().build("/interact/GiftPlayActivity")
                                    .withString("svgaName", svgaName)
                                    .navigation();
                        }
                    }
                });
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                asyncGiftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, svgaUrl);
            }
        }
    }

    /**
     * Indexes contacts by type, with later duplicates winning. It returns an empty array when the
     * configuration is missing, its contact flag is off, or the list is null.
     */
    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactDetailList) {
        AppConfigInfo configurationInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        SparseArray<ProfileContactInfo> contactInfo = new SparseArray<>();
        if (configurationInfo != null && configurationInfo.isContactFlag() && contactDetailList != null) {
            for (ProfileContactInfo c : contactDetailList) {
                contactInfo.put(c.getType(), c);
            }
        }
        return contactInfo;
    }

    /**
     * Each of the four contact icons gets its own ContactClickListener. The listener receives the
     * full contact map, its contact type, the nickname and isMe, so it decides what a tap does.
     */
    private void addContactView(SparseArray<ProfileContactInfo> contactInfo, ViewGroup container, String nickName) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.me_contact_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView lineIv = view.findViewById(R.id.me_header_item_contact_line_iv);
        ImageView facebookIv = view.findViewById(R.id.me_header_item_contact_facebook_iv);
        ImageView whatsappIv = view.findViewById(R.id.me_header_item_contact_whatsapp_iv);
        ImageView instagramIv = view.findViewById(R.id.me_header_item_contact_instagram_iv);
        lineIv.setOnClickListener(new ContactClickListener(contactInfo, ContactDataID.ConfigConnectTypeLine, nickName, isMe,this));
        facebookIv.setOnClickListener(new ContactClickListener(contactInfo, ContactDataID.ConfigConnectTypeFacebook, nickName, isMe,this));
        whatsappIv.setOnClickListener(new ContactClickListener(contactInfo, ContactDataID.ConfigConnectTypeWhatsapp, nickName, isMe,this));
        instagramIv.setOnClickListener(new ContactClickListener(contactInfo, ContactDataID.ConfigConnectTypeInstagram, nickName, isMe,this));

        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        // The params here are built fresh, with a top margin of item_15, and are applied after the
        // view is added.
        container.addView(view);
        view.setLayoutParams(params);
    }

    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> contactInfo, ContactDataID connectCall) {
        ProfileContactInfo callInfo = contactInfo.get(connectCall.getId());
        boolean value = (callInfo != null && !StringUtils.isEmpty(callInfo.getValue()));
        int color = ContextCompat.getColor(App.mContext, value ? android.R.color.transparent : R.color.color99000000);
        return ColorStateList.valueOf(color);
    }

    /**
     * The gift is cached in the cache directory under svga/, named by the MD5 of the URL plus the
     * URL's extension taken from its last dot, dot included. The same URL therefore always maps to
     * the same file. The URL must contain a dot, since lastIndexOf returning -1 makes substring
     * throw.
     */
    private File getGiftFile(String svgaUrl) {
        String md5 = Tools.md5(svgaUrl);
        String extension = svgaUrl.substring(svgaUrl.lastIndexOf("."));
        String dirPath =  App.mContext.getCacheDir().getAbsolutePath();
        String dirName = "/svga/";
        File file = new File(dirPath, dirName);
        return new File(file, md5 + extension);
    }

    /**
     * True only when both users have coordinates and Tools.getDistance returns less than 500000.
     * The distance is also logged.
     */
    private boolean isShowGoogleMap(BaseUserInfo myUser, BaseUserInfo appUserInfo) {
        boolean showMap = false;

        if(isHaveLocation(myUser) && isHaveLocation(appUserInfo)) {
            double distance = Tools.getDistance(myUser.getLongitude(), myUser.getLatitude(), appUserInfo.getLongitude(), appUserInfo.getLatitude());
            UIHelper.log("google map distance = " + distance);
            if(distance < 500000) {
                showMap = true;
            }
        }

        return showMap;
    }

    /**
     * A latitude or longitude equal to 0 counts as no location.
     */
    private boolean isHaveLocation(LocationInfo locationInfo) {
        return locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0;
    }

    /**
     * Inflates the map card, adds a new SupportMapFragment into its card_map_item_container and
     * requests the map. onMapReady on this activity runs later, once the map is ready.
     */
    private void addNearConvergeMapView(ViewGroup container, BaseUserInfo appUserInfo) {
        String addStr = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_item, null);
        TextView addTv = view.findViewById(R.id.card_map_item_address_tv);
        TextView nickTv = view.findViewById(R.id.card_map_item_nick_tv);

        // The same state rule as the card's location row.
        String nowAddStr = appUserInfo.getState() == 1 ? Tools.getVestParallelAddress() : addStr;
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitAllowingStateLoss only schedules the transaction. By the time it runs, the card
        // view has been added to the container below, so its container id can be found.
        transaction.add(R.id.card_map_item_container, mapFragment).commitAllowingStateLoss();
        mapFragment.getMapAsync(this);
        nickTv.setText(appUserInfo.getNickName());
        container.addView(view);
        addTv.setText(nowAddStr);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Does nothing until convergeLocInfo is set. Any exception while placing markers or moving
        // the camera is only logged.
        if(convergeLocInfo != null) {
            try {
                googleMap.setOnMarkerClickListener(this);
                // Zoom and scroll are disabled and onMarkerClick consumes taps, so the map stays a
                // fixed picture of both users.
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                BaseUserInfo myUser = convergeLocInfo.getMyUser();
                BaseUserInfo objUser = convergeLocInfo.getObjUser();

                int width = getResources().getDisplayMetrics().widthPixels;
                LatLng myLatLng = new LatLng(myUser.getLatitude(), myUser.getLongitude());
                LatLng objLatLng = new LatLng(objUser.getLatitude(), objUser.getLongitude());
                // Both markers start with the default gender avatar; asyncFillMarker swaps in the
                // loaded photo later.
                Marker myMarker = googleMap.addMarker(getUserMarkerOptions(myUser, myLatLng));
                Marker objMarker = googleMap.addMarker(getUserMarkerOptions(objUser, objLatLng));

                asyncFillMarker(myMarker, myUser);
                asyncFillMarker(objMarker, objUser);

                LatLngBounds.Builder b = new LatLngBounds.Builder();
                LatLngBounds bounds = b.include(myLatLng).include(objLatLng).build();
                int mapWidth = width - App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10) * 2;
                // The camera fits both points into a box mapWidth wide and 1.6 times as tall, with
                // padding of 0.35 times mapWidth. If the screen is 1080 px wide and item_10
                // resolves to 30 px, mapWidth is 1020, the box is 1632 high and the padding is
                // 357.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, (int) (mapWidth * 1.6f), (int) (mapWidth * 0.35f)));
            } catch (Exception e) {
                UIHelper.log("google map error = " + e.getMessage());
            }
        }

    }

    /**
     * Gender-based circular avatar used as the placeholder for a marker.
     */
    private int getDefaultUserAvatar(BaseUserInfo baseUserInfo) {
        int[] idArray = new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        return Tools.getUserGenderAvatarSvgCircleImg(baseUserInfo.getGender(), idArray);
    }

    /**
     * Renders the marker layout with the default avatar into a bitmap, because a marker icon is a
     * bitmap descriptor rather than a live view.
     */
    private MarkerOptions getUserMarkerOptions(BaseUserInfo userInfo, LatLng latLng) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView avatarIv = view.findViewById(R.id.card_map_marker_item_user_iv);
        int defaultAvatar = getDefaultUserAvatar(userInfo);
        avatarIv.setImageResource(defaultAvatar);
        Bitmap markerBitmap = getViewBitmap(view);
        return new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
    }

    /**
     * Lays the detached view out against the screen size, then draws it onto an ARGB_8888 bitmap
     * of its measured size.
     */
    private Bitmap getViewBitmap(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        super.getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        view.measure(screenWidth,screenHeight);
        view.layout(0, 0, screenWidth, screenHeight);
        view.buildDrawingCache();
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        Bitmap b= Bitmap.createBitmap(measuredWidth,measuredHeight,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Inflates its own copy of the marker layout and loads the user's crop into it,
     * circle-cropped, with the default avatar as placeholder. The marker itself changes only in
     * onResourceReady, after the image has arrived.
     */
    private void asyncFillMarker(Marker marker, BaseUserInfo baseUserInfo) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView avatarIv = view.findViewById(R.id.card_map_marker_item_user_iv);
        int defaultAvatar = getDefaultUserAvatar(baseUserInfo);
        RequestOptions options = new RequestOptions().placeholder(defaultAvatar).centerCrop().circleCrop();
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(150)).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                avatarIv.setImageDrawable(resource);

                // Rendering the same view again captures the loaded photo and replaces the bitmap
                // set by getUserMarkerOptions.
                Bitmap markerBitmap = getViewBitmap(view);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            }
        });
    }

    /**
     * Each bedroom entry becomes a label of the form key - answer. The key is the dictionary label
     * for the entry's code, the answer is Yes, No or Maybe depending on the value, and the
     * background colour is also chosen by the value.
     */
    private void setBedroomLabelView(ArrayList<ProfileDetailInfo> bedroomDetailInfos, ViewGroup container) {
        int bedroomTypeId = YoHooDataID.SDItemDictionaryTypeMYBEDROOM.getId();
        LayoutInflater inflater = LayoutInflater.from(App.mContext);
        HashMap<String, String> bedroomKeys = findBedroomKeys(bedroomTypeId);
        LabelsView labelsView = (LabelsView) inflater.inflate(R.layout.other_label_item, null);
        labelsView.setLabels(bedroomDetailInfos, new LabelsView.LabelTextProvider<ProfileDetailInfo>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, ProfileDetailInfo data) {
                // Value "0" reads Yes, "1" reads No and anything else reads Maybe. Only "0", "1"
                // and "2" set a background.
                String value = "0".equals(data.getValue()) ? "Yes" : "1".equals(data.getValue()) ? "No" : "Maybe";
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                // A code missing from the dictionary gives null, and string concatenation then
                // prints null as the key.
                String key = bedroomKeys.get(String.valueOf(data.getCode()));

                if("0".equals(data.getValue())) {
                    label.setBackgroundResource(R.drawable.android_ffcocb_ripple_circle_style);
                } else if("1".equals(data.getValue())) {
                    label.setBackgroundResource(R.drawable.android_4cd6b6_ripple_circle_style);
                } else if("2".equals(data.getValue())) {
                    label.setBackgroundResource(R.drawable.android_eab72c_ripple_circle_style);
                }

                return key + " - " + value;
            }
        });
        container.addView(labelsView);
    }

    /**
     * Shows one bold italic label for each interest id chosen in the entry, with the text taken
     * from the dictionary.
     */
    private void setInterestsLabelView(ProfileDetailInfo interestInfo, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(App.mContext);
        List<MutableArray> mutableArrayList = findMutableArray(interestInfo);
        LabelsView labelsView = (LabelsView) inflater.inflate(R.layout.other_label_item, null);
        labelsView.setLabels(mutableArrayList, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                return data.getKey();
            }
        });
        container.addView(labelsView);
    }

    /**
     * Parses the bedroom dictionary JSON, a list of string lists, into a map from code to label.
     * Element 1 of each list is the code and element 0 the label. A repeated code keeps its last
     * label.
     */
    private HashMap<String, String> findBedroomKeys(int bedroomTypeId) {
        HashMap<String, String> keyMap = new HashMap<>();
        int[] ids = new int[]{bedroomTypeId, YoHooTypeID.SDItemTYPE_BEDROOM.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(ids);
        Gson gson = new Gson();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();

        List<List<String>> list = gson.fromJson(keyValue.getValue(), type);
        for (int i = 0; i < list.size(); i++) {
            List<String> fromItem = list.get(i);
            keyMap.put(fromItem.get(1), fromItem.get(0));
        }

        return keyMap;
    }

    /**
     * Returns the dictionary entries whose id appears in the entry's comma-separated value. The
     * order follows the dictionary, not the value. An id repeated in the value adds the entry
     * again, and an empty value gives an empty list. Example: value "3,1" with dictionary ids 1, 2
     * and 3 yields entry 1 and then entry 3.
     */
    private List<MutableArray> findMutableArray(ProfileDetailInfo detailInfo) {
        int[] ids = new int[]{detailInfo.getCode(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(ids);
        Gson gson = new Gson();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();

        List<List<String>> list = gson.fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArray = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<String> fromItem = list.get(i);
            String id = fromItem.get(1);
            String key = fromItem.get(0);
            // A third element, when present, is kept as the entry's image.
            String image = fromItem.size() > 2 ? fromItem.get(2) : null;
            MutableArray array = new MutableArray(id, key, image);
            String value = detailInfo.getValue();
            if(!StringUtils.isEmpty(value)) {
                String[] value_array = value.split(",");
                for (String v : value_array) {
                    if(id.equals(v)) {
                        mutableArray.add(array);
                    }
                }
            }
        }

        return mutableArray;
    }


    /**
     * Uses the same card shell as the lead photo, but with a top margin of item_15 and the generic
     * default picture as placeholder. index is the photo's position, used to open the viewer at
     * that photo.
     */
    private void addPhotoView(AlbumInfo info, ViewGroup container, List<AlbumInfo> albums, int index) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
        container.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        view.setLayoutParams(params);
        LinearLayout itemLayout = view.findViewById(R.id.card_general_container_item_layout);
        ConstrainImageView imageView = new ConstrainImageView(App.mContext);
        imageView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemLayout.addView(imageView);
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        imgParams.weight = -1;
        imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(imgParams);
        setImageViewData(R.mipmap.app_default_pic, info.getCropUrl(300), imageView, albums, index);
    }

    /**
     * Only non-empty texts are kept, so the size of this list decides how many introduction blocks
     * the card gets.
     */
    private List<ExtraIntrInfo> getExtraIntrInfos(ExtraIntroduceInfo introduceInfo) {
        List<ExtraIntrInfo> extraIntrInfos = new ArrayList<>();

        if(!StringUtils.isEmpty(introduceInfo.getAboutMe())) {
            extraIntrInfos.add(new ExtraIntrInfo(R.string.lab_about_me, introduceInfo.getAboutMe()));
        }
        if(!StringUtils.isEmpty(introduceInfo.getLookingFor())) {
            extraIntrInfos.add(new ExtraIntrInfo(R.string.lab_looking_for, introduceInfo.getLookingFor()));
        }
        return extraIntrInfos;
    }


    /**
     * The text is parsed with Html.fromHtml, so any markup in the assembled string is rendered.
     * The icon is tinted with colorPrimary.
     */
    private void initBasicSexValueView(ViewGroup container, String valueStr, int drawableId) {
        Drawable drawable = getRenderingDrawable(drawableId);
        TextView valueTv = (TextView) (LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null));
        valueTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        valueTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
        Spanned spanned = Html.fromHtml(valueStr);
        valueTv.setText(spanned);
        container.addView(valueTv);
    }

    /**
     * Builds one line from height, languages, zodiac, smoking and drinking, in that order,
     * skipping fields that have no value.
     */
    private String getBasicValue(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        List<UserProInfo> proInfos = new ArrayList<>();
        proInfos.add(new UserProInfo(R.string.lab_height, YoHooDataID.SDItemDictionaryTypeHEIGHT.getId()));
        proInfos.add(new UserProInfo(R.string.lab_languages, YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()));
        proInfos.add(new UserProInfo(R.string.lab_zodiac, YoHooDataID.SDItemDictionaryTypeZODIAC.getId()));
        proInfos.add(new UserProInfo(R.string.lab_smoking, YoHooDataID.SDItemDictionaryTypeSMOKING.getId()));
        proInfos.add(new UserProInfo(R.string.lab_drinking, YoHooDataID.SDItemDictionaryTypeDRINKING.getId()));
        return getExtraText(proInfos, profileDetailInfos);
    }

    /**
     * Works like getBasicValue, but for sexuality, pronouns and drugs.
     */
    public String getSexValue(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        List<UserProInfo> proInfos = new ArrayList<>();
        proInfos.add(new UserProInfo(R.string.lab_sexuality, YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId()));
        proInfos.add(new UserProInfo(R.string.lab_pronouns, YoHooDataID.SDItemDictionaryTypePRONOUNS.getId()));
        proInfos.add(new UserProInfo(R.string.lab_drugs, YoHooDataID.SDItemDictionaryTypeDRUGS.getId()));
        return getExtraText(proInfos, profileDetailInfos);
    }

    /**
     * For each field, finds the raw value, turns its ids into labels, wraps languages in their
     * sentence format, and joins the non-empty results with a comma and a space. Example: when
     * only height and smoking are set, the result is the height text, a comma, then the smoking
     * text.
     */
    private String getExtraText(List<UserProInfo> userProInfos, ArrayList<ProfileDetailInfo> profileDetailInfos) {
        StringBuffer buffer = new StringBuffer();
        for (UserProInfo info : userProInfos) {
            String extraData = getExtraValue(info.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), profileDetailInfos);
            if (!StringUtils.isEmpty(extraData)) {
                extraData = toLabelText(extraData, info.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType());
                extraData = descAppendStr(extraData, info.getDataID());

                buffer.append(StringUtils.isEmpty(buffer.toString()) ? extraData : ", " + extraData);
            }
        }
        return buffer.toString();
    }

    /**
     * Splits the raw value on commas and maps each id to its dictionary label, in dictionary
     * order. Height and age labels are joined with " - " and all others with ", ". When there are
     * three or more languages, the lab_and string goes before the last one instead. Example:
     * languages A, B and C give A, B, then the lab_and text, then C; two languages give A, B.
     */
    private String toLabelText(String extraDataStr, int dataID, int typeID) {
        String[] values = extraDataStr.split(",");
        AppDataManager dataManager = AppDataManager.Instance();
        StringBuffer buffer = new StringBuffer();
        KeyValue keyValue = dataManager.findDataById(new int[]{dataID, typeID});
        Gson gson = new Gson();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();

        List<List<String>> list = gson.fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<String> fromItem = list.get(i);
            String id = fromItem.get(1);
            String key = fromItem.get(0);
            String image = fromItem.size() > 2 ? fromItem.get(2) : null;
            MutableArray array = new MutableArray(id, key, image);
            for (String v : values) {
                if (id.equals(v)) {
                    mutableArrays.add(array);
                }
            }
        }

        for (int i = 0; i < mutableArrays.size(); i++) {
            MutableArray array = mutableArrays.get(i);
            String key = array.getKey();
            String str = "";
            if (dataID == YoHooDataID.SDItemDictionaryTypeHEIGHT.getId() || dataID == YoHooDataID.SDItemDictionaryTypeAGE.getId()) {
                str = " - ";
            } else if (dataID == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId() && i == mutableArrays.size() - 1 && i >= 2) {
                str = UIHelper.getString(R.string.lab_and);
            } else {
                str = ", ";
            }

            // The first label is appended bare, and each later label gets its separator in front.
            str = StringUtils.isEmpty(buffer.toString()) ? key : str + key;

            buffer.append(str);
        }

        return buffer.toString();
    }

    /**
     * Only languages are reformatted, through the lab_languages_append format with the joined list
     * as its argument.
     */
    private String descAppendStr(String extraStr, int dataId) {
        String descStr = extraStr;
        if(dataId == YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            descStr = UIHelper.getString(R.string.lab_languages_append, extraStr);
        }
        return descStr;
    }

    /**
     * Returns the value of the first entry matching both type and code. It returns null when
     * nothing matches or the list is null.
     */
    private String getExtraValue(int code, int type, ArrayList<ProfileDetailInfo> profileDetailInfos) {
        if (profileDetailInfos != null) {
            for (ProfileDetailInfo detailInfo : profileDetailInfos) {
                if (detailInfo.getType() == type && detailInfo.getCode() == code) {
                    return detailInfo.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Tints the icon with colorPrimary using SRC_ATOP. A null drawable is returned unchanged.
     */
    private Drawable getRenderingDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resId);
        if (drawable != null) {
            int colorPrimary = ContextCompat.getColor(App.mContext, R.color.colorPrimary);
            drawable.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        }

        return drawable;
    }


    /**
     * Adds a title row first, then the body text in color666666.
     */
    private void addExtraIntroduceView(String titleStr, String intrStr, ViewGroup container) {

        addTitleView(container, titleStr);
        TextView text = (TextView) (LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null));
        text.setTextColor(ContextCompat.getColor(App.mContext, R.color.color666666));
        text.setText(intrStr);
        container.addView(text);
    }

    /**
     * Section heading: bold italic, black, size 20.
     */
    private void addTitleView(ViewGroup container, String title) {
        TextView text = (TextView) (LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null));
        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        text.setText(title);
        text.setTextColor(Color.BLACK);
        text.setTextSize(20f);
        container.addView(text);
    }

    static class ExtraTypeInfo {
        private int iconResId;
        private String extraType;

        public ExtraTypeInfo(int iconResId, String extraType) {
            this.iconResId = iconResId;
            this.extraType = extraType;
        }
    }

    /**
     * Pairs a title string resource with its text for the introduction blocks.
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
     * Loads imgUrl into the view with center crop and resId as placeholder. A click collects the
     * full-size URL of every album photo and opens NetWorkResourceCheckActivity at position. The
     * activity is started from App.mContext rather than from this activity, and the new-task flag
     * is set with it.
     */
    private void setImageViewData(int resId, String imgUrl, ImageView view, List<AlbumInfo> albumInfos, int position) {
        RequestOptions options = new RequestOptions().placeholder(resId).centerCrop();
        Glide.with(App.mContext).load(imgUrl).apply(options).into(view);
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<String> imgUrls = new ArrayList<>();
                Intent intent = new Intent(App.mContext, NetWorkResourceCheckActivity.class);
                for (AlbumInfo albumInfo : albumInfos) {
                    imgUrls.add(albumInfo.getUrl());
                }
                intent.putExtra("resourceUris", imgUrls);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", position);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading state, then asks the presenter. The answer arrives in findDataCallBack
     * under the tag findUserDetail.
     */
    private void loadData(String userId) {
        emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        mPresenter.findUserDetail(userId, false);
    }

    @Override
    protected void initListener() {
        hiMsgOperateIb.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
        // Registering this activity as the failed listener lets failedClick reload the same
        // userId.
        emptyView.setFailedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Taps are ignored until the details have loaded. The operate view opens a block or report
        // chooser. The say-hi button opens SayHiActivity with the current isSayHi flag, the user
        // and, if given, position, which must then parse as an int or parseInt throws.
        if (userDetailInfo != null) {
            AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
            if (v.getId() == R.id.header_layout_right_operate_view) {
                OperateSelectDialog dialog = new OperateSelectDialog();
                dialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(appUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(appUserInfo);
                    }
                });
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialog, "operateSelectDialog");
                ft.commitAllowingStateLoss();

            } else if (v.getId() == R.id.activity_user_visiting_card_hi_operate_ib) {
                Intent intent = new Intent(UserVisitingCardActivity.this, SayHiActivity.class);
                intent.putExtra("isSayHi", userDetailInfo.isSayHi());
                intent.putExtra("appUserInfo", appUserInfo);
                if (!StringUtils.isEmpty(position)) {
                    intent.putExtra("position", Integer.parseInt(position));
                }
                super.startActivity(intent);
            }
        }
    }


    /**
     * The first button blocks the user through the presenter; the second only dismisses the
     * dialog. The title includes the user's nickname.
     */
    private void showBlockDialog(AppUserInfo appUserInfo) {
        UserRelatedDialog relatedDialog = new UserRelatedDialog();
        relatedDialog.setUserRelatedListener(new UserRelatedDialog.UserRelatedListener() {
            @Override
            public void operateBt1Click(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                mPresenter.blockUser(appUserInfo.getUserId(), true);
            }

            @Override
            public void operateBt2Click(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }
        });

        Bundle bundle = new Bundle();
        String titleStr = UIHelper.getString(R.string.lab_block_title, appUserInfo.getNickName());
        bundle.putString("title", titleStr);
        bundle.putString("content", UIHelper.getString(R.string.lab_block_content));
        UserRelatedInfo relatedInfo = new UserRelatedInfo();
        relatedInfo.setButTxtColor1(R.color.colorPrimary);
        relatedInfo.setButTxt1(UIHelper.getString(R.string.lab_block));
        relatedInfo.setButBgResId1(R.drawable.android_theme_hollow_ripple_circle_style);

        relatedInfo.setButTxtColor2(R.color.colorC5C5C5);
        relatedInfo.setButTxt2(UIHelper.getString(R.string.lab_cancel));
        relatedInfo.setButBgResId2(R.drawable.android_c5c5c5_hollow_ripple_circle_style);
        bundle.putSerializable("userRelatedInfo", relatedInfo);
        relatedDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(relatedDialog, "userRelatedDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * A confirmed report sends the user id and the entered remark to the presenter.
     */
    private void showReportDialog(AppUserInfo appUserInfo) {
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new ReportDialog.UserReportListener() {
            @Override
            public void userReportClick(DialogFragment dialog, String remark) {
                dialog.dismissAllowingStateLoss();
                mPresenter.reportUser(appUserInfo.getUserId(), remark, true);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("userId", appUserInfo.getUserId());
        reportDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(reportDialog, "reportDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Block and report share one result path. Success needs both isSuccess and code 200. On
        // success the event is posted, the conversation keyed by obj's string is removed and the
        // card closes; on failure a toast is shown.
        if ("blockUser".equals(result.getTag()) || "reportUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType type = MainTabType.All;
                // type is the MainTabType.All object itself, not a copy, so setValue changes what
                // every holder of MainTabType.All sees, including this activity's own event
                // handler.
                type.setValue(obj.toString());
                EventBusManager.Instance().post(new MainTabType[]{type});
                Tools.removeConversation(obj.toString());
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            // Any other tag counts only on success, and only findUserDetail has an effect. Every
            // failed result that is not a block or report puts the empty view in its failed state,
            // from which failedClick can retry.
            if (result.isSuccess() && result.getCode() == 200) {
                if ("findUserDetail".equals(result.getTag())) {
                    emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Complete);
                    Gson gson = new Gson();
                    
                    Type type = new TypeToken<UserDetailInfo>(){}.getType();
                    // The card is rebuilt from scratch on each successful load, header first.
                    userDetailInfo = gson.fromJson(result.getData(), type);
                    setHeaderViewData(userDetailInfo.getBaseInfo());
                    setOtherUserData(userDetailInfo);
                }
            } else {
                emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Failed);
            }
        }
    }

    @Override
    public void failedClick() {
        loadData(userId);
    }

    /**
     * When a greeting to the shown user is reported, the button switches to the message icon. The
     * cached flag is also set, so a later tap passes isSayHi as true.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        if (userDetailInfo != null && userDetailInfo.getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            hiMsgOperateIb.setImageResource(R.mipmap.icon_message);
            userDetailInfo.setSayHi(true);
        }
    }

    /**
     * Closes the card when any element of types is MainTabType.All and the value of the first
     * element equals the shown user's id. The value is read from types[0] even when All is at a
     * later position.
     */
    public void onEventMainThread(@NonNull MainTabType... types) {
        if (userDetailInfo != null) {
            boolean isClear = false;
            for (MainTabType type : types) {
                if (MainTabType.All == type) {
                    isClear = true;
                    break;
                }
            }

            if (isClear) {
                MainTabType mainTabType = types[0];
                if (!StringUtils.isEmpty(mainTabType.getValue()) && userDetailInfo.getBaseInfo().getUserId().equals(mainTabType.getValue())) {
                    super.finish();
                }
            }
        }
    }

    /**
     * @param marker (every marker on the map is clickable)
     * @return boolean (true means we consumed the event and don't want the default behavior.
     * false means don't consume the event and I want the default behaviour)
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
