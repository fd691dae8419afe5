/*
 * Makes the base contacts screen build this package's child fragment, and with it that fragment's
 * adapter and event names.
 */
package com.jalritec.pure.fragment;

public class ContactsFragment extends com.zentafen.contacts.fragment.ContactsFragment {
    @Override
    protected com.zentafen.contacts.fragment.ContactsChildFragment getContactsChildFragment() {
        return new ContactsChildFragment();
    }
}
