/*
 * Supplies the base contacts tab pages with this app's adapter and with the event index and name
 * that the base class asks for per tab.
 */
package com.jalritec.pure.fragment;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.jalritec.pure.adapter.ContactsTwinAdapter;

public class ContactsChildFragment extends com.zentafen.contacts.fragment.ContactsChildFragment {
    /**
     * LikedMe gets index 4 with its event name. Every other tab, not only visitors, gets index 5
     * with the visitors name.
     */
    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsType) {
        PlayEventNameIndex playEventNameIndex;
        if (contactsType == ContactsTabType.LikedMe) {
            playEventNameIndex = new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");
        } else {
            playEventNameIndex = new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
        }
        return playEventNameIndex;
    }

    @Override
    protected GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType contactsType) {
        return new ContactsTwinAdapter(context, contactsType);
    }
}
