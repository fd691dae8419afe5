/*
 * Handles a tap on one contact type's icon by looking up that type's entry by id in the given
 * SparseArray. With a value, it opens a web link for the type through ACTION_VIEW. Without one,
 * the user's own card (isMe) opens EditContactActivity with the whole array, and another user's
 * card shows a toast naming them.
 */
package com.zentafen.main.listener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.activity.EditContactActivity;

/**
 * A contact icon: opens the user's account of that type; one not given yet opens the editor on
 * the user's own card, else says so.
 */
public class ContactClickListener implements View.OnClickListener {
    /**
     * The array is indexed by type id minus one, so ids 1 to 4 pick these prefixes in order. Any
     * other id throws ArrayIndexOutOfBoundsException in onClick.
     */
    private static final String[] LINKS = {"https://line.me/ti/p/~", "https://www.facebook.com/", "https://wa.me/", "https://www.instagram.com/"};
    private final SparseArray<ProfileContactInfo> contactInfos;
    private final ContactDataID type;
    private final String nickName;
    private final boolean isMe;
    private final FragmentActivity activity;

    public ContactClickListener(SparseArray<ProfileContactInfo> contactInfos, ContactDataID type, String nickName, FragmentActivity activity) {
        this(contactInfos, type, nickName, false, activity);
    }

    public ContactClickListener(SparseArray<ProfileContactInfo> contactInfos, ContactDataID type, String nickName, boolean isMe, FragmentActivity activity) {
        this.contactInfos = contactInfos;
        this.type = type;
        this.nickName = nickName;
        this.isMe = isMe;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProfileContactInfo contactInfo = contactInfos.get(type.getId());
        if (contactInfo != null && !StringUtils.isEmpty(contactInfo.getValue())) {
            // For WhatsApp every non-digit is removed; for the other types only @, + and
            // whitespace are. For example, "+1 555-0100" becomes "15550100" for WhatsApp, and
            // "@some name" becomes "somename" for the others.
            String account = contactInfo.getValue().replaceAll(type == ContactDataID.ConfigConnectTypeWhatsapp ? "\\D" : "[@+\\s]", "");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS[type.getId() - 1] + account)));
        } else if (isMe) {
            Bundle bundle = new Bundle();
            // The editor receives every contact type in the array, not only the one tapped.
            bundle.putSparseParcelableArray("sparseContactInfos", contactInfos);
            activity.startActivity(new Intent(activity, EditContactActivity.class).putExtras(bundle));
        } else {
            UIHelper.showToast(UIHelper.getString(R.string.lab_contact_not_added, nickName));
        }
    }
}
