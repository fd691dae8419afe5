/*
 * The app's main tab screen on top of the shared MainActivity. It builds five tabs (card, search,
 * contacts, messages, me) with matching icons, checks the push token, and reports calls through
 * the Agora engine manager. A back press on the search tab is first offered to that fragment's
 * filter; otherwise two presses within two seconds post an ActivityFinish event.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;
import com.jalritec.pure.R;
import com.jalritec.pure.fragment.CardFragment;
import com.jalritec.pure.fragment.ContactsFragment;
import com.jalritec.pure.fragment.MeFragment;
import com.jalritec.pure.fragment.MessageFragment;
import com.jalritec.pure.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/MainActivity")
public class MainActivity extends com.zentafen.main.activity.MainActivity {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    @Override
    protected void checkFireBaseToken() {
        // On success, the token is passed on only if it is non-empty and differs from the one
        // AppUserManager stores; a failed task is ignored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    String lastToken = AppUserManager.Instance().getPushToken();
                    boolean resetToken = !StringUtils.isEmpty(token) && !token.equals(lastToken);
                    if(resetToken){
                        // Calls the inherited event handler directly rather than posting on the
                        // event bus.
                        onEventMainThread(new FcmTokenInfo(token));
                    }
                }
            }
        });
    }

    @Override
    protected List<Fragment> getTabFragments(int childTab) {
        // This order sets the tab positions, lines up with the five icons below, and puts search
        // at position 1, which onKeyDown checks.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CardFragment());
        fragments.add(new SearchFragment());
        ContactsFragment fragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // Only ContactsFragment receives the requested child tab.
        bundle.putInt("childTab", childTab);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        fragments.add(new MessageFragment());
        fragments.add(new MeFragment());
        return fragments;
    }

    @Override
    protected int[] getTabIconResIds() {
        int[] tabIconRes = new int[5];
        tabIconRes[0] = R.drawable.tab1_style;
        tabIconRes[1] = R.drawable.tab2_style;
        tabIconRes[2] = R.drawable.tab3_style;
        tabIconRes[3] = R.drawable.tab4_style;
        tabIconRes[4] = R.drawable.tab5_style;
        return tabIconRes;
    }

    @Override
    protected boolean isVideoCall() {
        return AgoraEngineManager.Instance().isCalling();
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int position = tabView.getSelectedTabPosition();
            if(position == 1){
                // The cast relies on position 1 holding the SearchFragment; when closeFilter
                // returns false, the press is consumed here.
                SearchFragment fragment = (SearchFragment) pagerAdapter.getItem(position);
                if(fragment != null && !fragment.closeFilter()){
                    return true;
                }
            }
            // Presses 1500 ms apart post the finish event; presses 2500 ms apart only show the
            // toast again and restart the window.
            if (System.currentTimeMillis() - exitTime > 2000L) {
                exitTime = System.currentTimeMillis();
                UIHelper.showToast(R.string.restart_exit_title);
            } else {
                EventBusManager.Instance().post(new ActivityFinish(true));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
