package com.zentafen.main.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.R;
import com.zentafen.main.event.FcmTokenInfo;
import com.zentafen.main.presenter.MainPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: the app's tab pages in a pager under a row of icon tabs, with badges from
 * MainNotifyInfo. At start it checks the push token; a new one goes to the server and is kept once
 * the server took it. It lives as long as the session, so it fetches the user's coins and minutes
 * again after each charged call and each bought pack.
 */
public abstract class MainActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    protected TabLayout tabView;
    protected FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        return true;
    }

    @Override
    protected void initViews() {
        List<Fragment> fragments = getTabFragments(getIntent().getIntExtra("childTab", 0));
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        ViewPager pager = findViewById(R.id.main_view_pager);
        pager.setAdapter(pagerAdapter);
        tabView = findViewById(R.id.main_tab_view);
        tabView.setupWithViewPager(pager);
        int[] icons = getTabIconResIds();
        String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        for (int i = 0; i < icons.length; i++) {
            tabView.getTabAt(i).setIcon(icons[i]).setText(titles[i]);
        }
        Tools.connectRong();
        checkFireBaseToken();
        // Today's reward not taken yet (the Me tab stores the day it was): the Me tab says so.
        if (!new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()).equals(Tools.getDataParam(Tools.getCacheKey("vipBeComeClickTime")))) {
            onEventMainThread(new MainNotifyInfo(MainTabType.Me, 1));
        }
    }

    @Override
    protected void initListener() {
    }

    /**
     * A new push token: uploaded, and kept for getPushToken once the server took it.
     */
    public void onEventMainThread(FcmTokenInfo info) {
        mPresenter.updatePushToken(info.getToken());
    }

    /**
     * Sets the badge of the Card, Search or Me tab (the first, second and last); 0 clears it.
     */
    public void onEventMainThread(MainNotifyInfo info) {
        MainTabType type = info.getType();
        TabLayout.Tab tab = tabView.getTabAt(type == MainTabType.Card ? 0 : type == MainTabType.Search ? 1
                : type == MainTabType.Me ? tabView.getTabCount() - 1 : -1);
        if (tab != null && info.getCount() > 0) {
            tab.getOrCreateBadge().setNumber(info.getCount());
        } else if (tab != null) {
            tab.removeBadge();
        }
    }

    public void onEventMainThread(FindCoinsMinutes event) {
        mPresenter.findCoinsMinutes();
    }

    public void onEventMainThread(RefreshCallEvent event) {
        mPresenter.findCoinsMinutes();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (!result.isSuccess() || result.getCode() != 200) {
            return;
        }
        if ("updatePushToken".equals(result.getTag())) {
            AppUserManager.Instance().setPushToken((String) obj);
        } else if ("findCoinsMinutes".equals(result.getTag())) {
            AppUserManager.Instance().refreshMyCoinsMinutes(new Gson().fromJson(JsonParser.parseString(result.getData())
                    .getAsJsonObject().getAsJsonObject("baseInfo").get("coinsMinutes"), UserCoinsMinutes.class));
        }
    }

    protected abstract void checkFireBaseToken();

    protected abstract List<Fragment> getTabFragments(int childTab);

    protected abstract int[] getTabIconResIds();

    protected abstract boolean isVideoCall();

    protected abstract Class getObjectUserClass();
}
