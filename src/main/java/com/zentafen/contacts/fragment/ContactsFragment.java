package com.zentafen.contacts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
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
        TabLayout tabView = rootView.findViewById(R.id.contacts_tab_view);
        tabView.addTab(tabView.newTab().setText(R.string.contacts_liked_me));
        tabView.addTab(tabView.newTab().setText(R.string.contacts_visitors));
        int childTab = getArguments() == null ? 0 : getArguments().getInt("childTab");
        tabView.getTabAt(childTab).select();
        showChild(childTab);
        tabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showChild(int position) {
        ContactsChildFragment child = getContactsChildFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactsTabType", ContactsTabType.values()[position]);
        child.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.contacts_child_layout, child).commit();
    }

    protected abstract ContactsChildFragment getContactsChildFragment();
}
