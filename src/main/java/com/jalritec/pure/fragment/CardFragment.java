/*
 * Fills the base card fragment's swipe-card screen with this app's layout, adapter and data
 * handling. findDataCallBack receives both server responses. "recommendCards" turns the JSON into
 * a shuffled list for the card adapter. "findUserDetail" checks the fetched profile step by step
 * and opens the first editor whose data is missing; only when nothing is missing is location data
 * requested. Every card action reads the user from cardPanelView.getObject(), so like, nope, pass
 * and say-hi act on the card shown on top. Say-hi state lives on that UserDetailInfo and is kept
 * in step by showUserCard and the SayHiInfo event handler.
 */
package com.jalritec.pure.fragment;

import android.content.Intent;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.activity.EditContactActivity;
import com.jalritec.pure.R;
import com.jalritec.pure.activity.EditInterestsActivity;
import com.jalritec.pure.activity.PerfectDataActivity;
import com.jalritec.pure.activity.PerfectExtraActivity;
import com.jalritec.pure.activity.SayHiActivity;
import com.jalritec.pure.adapter.MatureCardAdapter;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.entity.ExtraIntroduceInfo;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.entity.UserDetailInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardFragment extends com.zentafen.card.fragment.template.CardFragment {

    /**
     * Presses the pass button programmatically, but only when the card on top belongs to
     * pass_user_id. A request for any other user, or an empty panel, does nothing.
     */
    @Override protected void specifyPassUser(String pass_user_id) {
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null && userDetailInfo.getBaseInfo().getUserId().equals(pass_user_id)) {
            passIb.performClick();
        }
    }

    /**
     * Registers each card section by view id or by id name, paired with its layout. The call order
     * is the order of sections on the card, from the avatar header down to the map and bottom
     * line.
     */
    @Override
    protected void initCardItemView(ViewGroup swipePanelContentLayout) {
        int cardItemLayoutId = R.layout.card_linear_item;
        int cardGeneralLayoutId = R.layout.card_general_container_item;
        this.addView(swipePanelContentLayout,
            R.id.match_card_item_user_header_layout,
            R.layout.match_card_avatar_item);
        this.addView(swipePanelContentLayout, R.id.match_card_item_address_tv,
            R.layout.other_text_item);
        this.addView(swipePanelContentLayout, R.id.match_card_item_contact_layout,
            cardItemLayoutId);
        this.addView(swipePanelContentLayout, R.id.match_card_item_user_basic_layout,
            cardItemLayoutId);
        this.addView(swipePanelContentLayout, "match_card_item_image_" + 1 + "_layout",
            cardGeneralLayoutId);
        this.addView(swipePanelContentLayout, R.id.match_card_item_user_bedroom_layout,
            cardItemLayoutId);
        this.addView(swipePanelContentLayout, "match_card_item_image_" + 2 + "_layout",
            cardGeneralLayoutId);
        this.addView(swipePanelContentLayout, R.id.match_card_item_interests_layout,
            cardItemLayoutId);
        // Images and introduce blocks are interleaved. For i = 0..4 the loop adds image i+3 and
        // then introduce i; for i = 5 and 6 it adds only images 8 and 9. The resulting order is
        // image3, intro0, image4, intro1, …, image7, intro4, image8, image9, which gives nine
        // image slots and five introduce slots in all.
        for (int i = 0; i < 7; i++) {
            this.addView(swipePanelContentLayout, "match_card_item_image_" + (i + 3) + "_layout",
                cardGeneralLayoutId);
            if (i < 5) {
                this.addView(swipePanelContentLayout, "match_card_item_introduce_" + i + "_layout",
                    cardItemLayoutId);
            }
        }
        this.addView(swipePanelContentLayout, R.id.match_card_item_near_map_layout,
            R.layout.card_map_item);
        // The bottom line is registered by id alone, with no layout.
        this.addView(swipePanelContentLayout, R.id.match_card_item_bottom_line_view);
    }

    @Override
    protected void sayHiMsgOperate() {
        // 跳转聊天界面
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null) {
            AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
            // A user whose state Tools.isNotFindUserDetail flags gets no chat screen.
            if (Tools.isNotFindUserDetail(appUserInfo.getState())) {
                return;
            }
            // The activity receives the current isSayHi flag, which onEventMainThread sets to true
            // once a SayHiInfo for this user arrives.
            Intent sayHiIntent = new Intent(App.mContext, SayHiActivity.class);
            sayHiIntent.putExtra("isSayHi", userDetailInfo.isSayHi());
            sayHiIntent.putExtra("appUserInfo", appUserInfo);
            super.startActivity(sayHiIntent);
        }
    }

    /**
     * Handles SayHiInfo events. If the event's user is the card on top, the button switches to the
     * message icon and the card's isSayHi is set, so showUserCard and the next sayHiMsgOperate see
     * it. Events for other users change nothing here.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null && userDetailInfo.getBaseInfo()
            .getUserId()
            .equals(sayHiInfo.getUserId())) {
            hiMsgIb.setImageResource(R.mipmap.icon_message);
            userDetailInfo.setSayHi(true);
        }
    }

    @Override protected CardAdapter getCardAdapter() {
        return new MatureCardAdapter(mActivity);
    }

    /**
     * Passes the gender dictionary id and the detail type as a two-element array, attribute first.
     */
    @Override protected int getUserGenderAvatarSvgCircleImg(int gender) {
        int type = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        int attr = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
        return Tools.getUserGenderAvatarSvgCircleImg(gender, new int[] { attr, type });
    }

    /**
     * Sends a dislike for the card on top. It builds a LikeChooseInfo from that user's id with
     * false, plus name, avatar, VIP flag and gender, puts it as the likeChooseInfo extra of the
     * base class's shared intent, and starts that service. Because super.intent is reused, each
     * call overwrites the previous extra.
     */
    @Override public void nopeOperate(Object dataObject) {
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null) {

            LikeChooseInfo likeChooseInfo =
                new LikeChooseInfo(userDetailInfo.getBaseInfo().getUserId(), false);
            likeChooseInfo.setNickName(userDetailInfo.getBaseInfo().getNickName());
            likeChooseInfo.setAvatarUrl(userDetailInfo.getBaseInfo().getAvatar());
            likeChooseInfo.setVipFlag(userDetailInfo.getBaseInfo().isVipFlag());
            likeChooseInfo.setGender(userDetailInfo.getBaseInfo().getGender());

            super.intent.putExtra("likeChooseInfo", likeChooseInfo);
            UIHelper.startService(super.intent);
        }
    }

    /**
     * Same as nopeOperate except that the flag is true.
     */
    @Override public void likeOperate(Object dataObject) {
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null) {

            LikeChooseInfo likeChooseInfo =
                new LikeChooseInfo(userDetailInfo.getBaseInfo().getUserId(), true);
            likeChooseInfo.setNickName(userDetailInfo.getBaseInfo().getNickName());
            likeChooseInfo.setAvatarUrl(userDetailInfo.getBaseInfo().getAvatar());
            likeChooseInfo.setVipFlag(userDetailInfo.getBaseInfo().isVipFlag());
            likeChooseInfo.setGender(userDetailInfo.getBaseInfo().getGender());

            super.intent.putExtra("likeChooseInfo", likeChooseInfo);
            UIHelper.startService(super.intent);
        }
    }

    @Override public void showUserCard(Object dataObject) {
        UserDetailInfo userDetailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (userDetailInfo != null) {
            // Before a say-hi the button offers say-hi; after one it shows the message icon.
            hiMsgIb.setImageResource(
                !userDetailInfo.isSayHi() ? R.mipmap.icon_say_hi : R.mipmap.icon_message);
        }
    }

    /**
     * Switches the loading state to NextRound.
     */
    @Override public void showFinish() {
        super.setLoadingType(MatchEnum.NextRound);
    }

    @Override public void findDataCallBack(Result result, Object object) {
        Type baseType;
        // Code 6100 is checked before the tag, so it sets RequestCap for a response with any tag.
        if (result.getCode() == 6100) {
            super.setLoadingType(MatchEnum.RequestCap);
            return;
        }
        // Only the two tags below are handled; a response with any other tag changes nothing.
        if ("recommendCards".equals(result.getTag())) {
            // Success needs both isSuccess and code 200; anything else shows the Failed state.
            if (result.isSuccess() && result.getCode() == 200) {
                baseType = new TypeToken<List<UserDetailInfo>>() {
                }.getType();
                Gson gson = new Gson();
                List<UserDetailInfo> userDetailInfos = gson.fromJson(result.getData(), baseType);
                if (userDetailInfos.size() != 0) {
                    // The list is shuffled before the adapter gets it, so the cards from one
                    // response come in random order. An empty list shows the Empty state instead.
                    Collections.shuffle(userDetailInfos);
                    super.setLoadingType(MatchEnum.Complete);
                    super.cardAdapter.notifyDataSetChanged(userDetailInfos);
                } else {
                    super.setLoadingType(MatchEnum.Empty);
                }
            } else {
                super.setLoadingType(MatchEnum.Failed);
            }
        } else if ("findUserDetail".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Only profile entries of the detail type are kept, keyed by their dictionary
                // code, and the checks below look entries up by that code.
                int type = YoHooTypeID.SDItemTYPE_DETAIL.getType();
                baseType = new TypeToken<UserDetailInfo>() {
                }.getType();
                Gson gson = new Gson();
                UserDetailInfo userDetailInfo = gson.fromJson(result.getData(), baseType);
                ExtraIntroduceInfo extraIntroduceInfo = userDetailInfo.getExtraIntroduceInfo();

                ArrayList<ProfileDetailInfo> profileDetailInfos =
                    userDetailInfo.getProfileDetailInfos();
                ArrayList<ProfileContactInfo> profileContactInfos =
                    userDetailInfo.getContactDetailList();
                SparseArray<ProfileContactInfo> profileContactInfosArray =
                    super.getContactInfos(profileContactInfos);
                SparseArray<ProfileDetailInfo> profileDetailInfoArray =
                    getProfileDetailInfos(profileDetailInfos, type);
                ProfileDetailInfo interestsInfo =
                    profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeINTERESTS.getId());
                ArrayList<UserProperty> undoneBasicExtra = getUndoneBasicExtra(profileDetailInfoArray);

                // The checks run in order, and only the first missing item opens an editor:
                // interests, then the eight basic extras, then the contacts the base class
                // requires, then about-me, then looking-for. For example, a profile with interests
                // and all basics but an empty about-me opens PerfectDataActivity with the about-me
                // hint, and the looking-for check is not reached.
                if (interestsInfo == null) {
                    Intent editInterestsIntent =
                        new Intent(super.getContext(), EditInterestsActivity.class);
                    editInterestsIntent.putExtra("isPerfect", true);
                    super.startActivity(editInterestsIntent);
                } else if (undoneBasicExtra.size() > 0) {
                    Intent perfectExtraIntent =
                        new Intent(super.getContext(), PerfectExtraActivity.class);
                    perfectExtraIntent.putParcelableArrayListExtra("undoneExtras", undoneBasicExtra);
                    super.startActivity(perfectExtraIntent);
                } else if (super.isRequireFillInContacts(profileContactInfosArray)) {
                    Intent intent = new Intent(super.getContext(), EditContactActivity.class);
                    intent.putExtras(super.getEditContactBundle(profileContactInfosArray));
                    super.startActivity(intent);
                } else if (extraIntroduceInfo == null || StringUtils.isEmpty(
                    extraIntroduceInfo.getAboutMe())) {
                    Intent perfectDataIntent =
                        new Intent(super.getContext(), PerfectDataActivity.class);
                    perfectDataIntent.putExtra("introduceHint",
                        UIHelper.getString(R.string.lab_about_me_hint));
                    perfectDataIntent.putExtra("introduceType",
                        UIHelper.getString(R.string.lab_about_me));
                    super.startActivity(perfectDataIntent);
                } else if (extraIntroduceInfo == null || StringUtils.isEmpty(
                    extraIntroduceInfo.getLookingFor())) {
                    Intent lookingForIntent =
                        new Intent(super.getContext(), PerfectDataActivity.class);
                    lookingForIntent.putExtra("introduceHint",
                        UIHelper.getString(R.string.lab_looking_for_hint));
                    lookingForIntent.putExtra("introduceType",
                        UIHelper.getString(R.string.lab_looking_for));
                    super.startActivity(lookingForIntent);
                } else {
                    // Location data is requested only once every profile check above has passed.
                    super.requestLocationData();
                }
            } else {
                // A failed detail request shows a toast and opens no editor.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Lists the basic profile fields that have no entry, in the fixed order height, zodiac,
     * languages, smoking, drinking, sexuality, pronouns, drugs. Each becomes a UserProperty
     * holding its label and dictionary id, and only languages gets true as the third argument. For
     * example, a profile missing zodiac and drugs gives [zodiac, drugs]; a full profile or a null
     * array gives an empty list.
     */
    private ArrayList<UserProperty> getUndoneBasicExtra(
        SparseArray<ProfileDetailInfo> profileDetailInfoArray) {
        ArrayList<UserProperty> basicExtras = new ArrayList<>();
        if (profileDetailInfoArray != null) {
            ProfileDetailInfo heightInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeHEIGHT.getId());
            if (heightInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_height,
                    YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), false));
            }
            ProfileDetailInfo zodiacInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeZODIAC.getId());
            if (zodiacInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_zodiac,
                    YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), false));
            }
            ProfileDetailInfo languageInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId());
            if (languageInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_languages,
                    YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId(), true));
            }
            ProfileDetailInfo smokingInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeSMOKING.getId());
            if (smokingInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_smoking,
                    YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), false));
            }
            ProfileDetailInfo drinkingInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeDRINKING.getId());
            if (drinkingInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_drinking,
                    YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), false));
            }
            ProfileDetailInfo sexualityInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId());
            if (sexualityInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_sexuality,
                    YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId(), false));
            }
            ProfileDetailInfo pronounsInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypePRONOUNS.getId());
            if (pronounsInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_pronouns,
                    YoHooDataID.SDItemDictionaryTypePRONOUNS.getId(), false));
            }
            ProfileDetailInfo drugsInfo =
                profileDetailInfoArray.get(YoHooDataID.SDItemDictionaryTypeDRUGS.getId());
            if (drugsInfo == null) {
                basicExtras.add(new UserProperty(R.string.lab_drugs,
                    YoHooDataID.SDItemDictionaryTypeDRUGS.getId(), false));
            }
        }
        return basicExtras;
    }

    /**
     * Indexes the entries whose type equals type by their code and skips the rest. A null list
     * yields an empty array. If two entries share a code, the later one replaces the earlier,
     * since SparseArray.put overwrites.
     */
    public SparseArray<ProfileDetailInfo> getProfileDetailInfos(
        ArrayList<ProfileDetailInfo> profileDetailInfos, int type) {
        SparseArray<ProfileDetailInfo> array = new SparseArray<>();
        if (profileDetailInfos != null) {
            for (ProfileDetailInfo detailInfo : profileDetailInfos) {
                if (detailInfo.getType() == type) {
                    array.put(detailInfo.getCode(), detailInfo);
                }
            }
        }
        return array;
    }
}
