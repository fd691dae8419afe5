/*
 * Binds each user card of a contacts grid and decides for each row, from the signed-in user's VIP
 * flag, whether it is locked or open. Locked rows show the gender placeholder picked with
 * getGenderParams and only the age; open rows load the real avatar and show name and age. The
 * subclass supplies the gender images, the conversion to BasicInfo and the upgrade event for the
 * list.
 */
package com.zentafen.contacts.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * The users of a contacts page: photo, name and age. For a non-VIP user a row is locked (no photo,
 * no name) and a tap leads to the upgrade screen; otherwise a tap opens the say-hi screen with the
 * app's record of the user as "appUserInfo".
 */
public abstract class ContactsGridAdapter extends UserItemAdapter<ObjectUserInfo> {
    /**
     * Passed to getPlayEventNameIndex so the subclass can pick the upgrade event for each list.
     */
    private final ContactsTabType tabType;

    public ContactsGridAdapter(Context mContext, ContactsTabType tabType) {
        super(mContext, R.layout.user_card_item);
        this.tabType = tabType;
    }

    @Override
    protected void bindItem(View item, ObjectUserInfo user) {
        // Read each time a row is bound, so a change of the flag shows only on rows bound after
        // it.
        boolean locked = !AppUserManager.Instance().isVipFlag();
        ImageView avatarIv = item.findViewById(R.id.user_item_avatar_iv);
        if (locked) {
            // Only a placeholder for the gender, so a locked row shows no photo.
            avatarIv.setImageResource(Tools.getUserGenderAvatarSvgCircleImg(user.getGender(), getGenderParams()));
        } else {
            Tools.loadAvatar(avatarIv, user, getGenderParams());
        }
        item.findViewById(R.id.user_item_lock_iv).setVisibility(locked ? View.VISIBLE : View.GONE);
        // For example, a birthday that gives 25 shows "25" when locked and "nickname, 25" when
        // open.
        int age = Tools.getAgeByBirth(user.getBirthday());
        ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(locked ? String.valueOf(age) : user.getNickName() + ", " + age);
        // The handler keeps locked as it was at bind time, so a tap follows the state the row was
        // drawn with.
        item.setOnClickListener(v -> {
            if (locked) {
                PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex(tabType);
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            } else {
                ARouter.getInstance().build("/app/SayHiActivity").withParcelable("appUserInfo", getBasicInfo(user)).navigation();
            }
        });
    }

    protected abstract int[] getGenderParams();

    protected abstract BasicInfo getBasicInfo(ObjectUserInfo objUserInfo);

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType);
}
