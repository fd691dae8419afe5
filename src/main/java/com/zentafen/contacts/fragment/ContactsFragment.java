/*
 * Hosts the contacts tab's radio group and swaps one child page into the container for each
 * checked button, asking getContactsChildFragment for a page on every change. The listener is set
 * before the first check, so the starting tab also gets its page.
 */
package com.zentafen.contacts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.fragment.NormalBaseFragment;

/**
 * The contacts tab: a page for each {@link ContactsTabType}, opened on the one the int argument
 * "childTab" names. Apps supply the page, which gets its type as the argument "contactsTabType".
 */
public abstract class ContactsFragment extends NormalBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        RadioGroup tabView = rootView.findViewById(R.id.contacts_tab_view);
        // Any button other than the liked-me one opens the visitors page.
        tabView.setOnCheckedChangeListener((group, checkedId) -> showChild(checkedId == R.id.contacts_tab_liked_me ? ContactsTabType.LikedMe : ContactsTabType.Visitors));
        // A "childTab" of 1 opens visitors; no arguments, a missing key (read as 0) or any other
        // value opens liked-me.
        tabView.check(getArguments() != null && getArguments().getInt("childTab") == 1 ? R.id.contacts_tab_visitors : R.id.contacts_tab_liked_me);
    }

    private void showChild(ContactsTabType tabType) {
        // A page is asked for on each tab change, and replace drops the one shown before.
        ContactsChildFragment child = getContactsChildFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactsTabType", tabType);
        child.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.contacts_child_layout, child).commit();
    }

    protected abstract ContactsChildFragment getContactsChildFragment();
}
