/*
 * Contacts grid adapter that supplies gender parameters, converts each contact into an AppUserInfo
 * for the base class, and picks a PlayEventNameIndex according to the tab it serves.
 */
package com.jalritec.pure.adapter;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.template.adapter.ContactsGridAdapter;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;

public class ContactsTwinAdapter extends ContactsGridAdapter {

    public ContactsTwinAdapter(Context mContext, ContactsTabType tabType) {
        super(mContext, tabType);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType()
        };
    }

    @Override
    protected BasicInfo getBasicInfo(ObjectUserInfo objUserInfo) {
        // Copies only user id, gender, avatar, VIP flag, nickname and birthday into a new object;
        // every other AppUserInfo field keeps its default.
        AppUserInfo appUserInfo = new AppUserInfo();
        appUserInfo.setUserId(objUserInfo.getUserId());
        appUserInfo.setGender(objUserInfo.getGender());
        appUserInfo.setAvatar(objUserInfo.getAvatar());
        appUserInfo.setVipFlag(objUserInfo.isVipFlag());
        appUserInfo.setNickName(objUserInfo.getNickName());
        appUserInfo.setBirthday(objUserInfo.getBirthday());
        return appUserInfo;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType) {
        // LikedMe yields index 4 with Contacts_likedMe_upgrade_success; any other tab, null
        // included, falls to index 5 with Contacts_visitors_upgrade_success.
        if(contactsTabType == ContactsTabType.LikedMe){
            return new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");
        }else{
            return new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
        }
    }
}
