/*
 * Lists the sign-in days of the "dayInfoList" extra as one text line each and sends the draw
 * request when the button is tapped. The answer is read twice: as a SignActivityInfo to redraw the
 * days, and as raw JSON for "balance" and "coins", which update the stored coins-and-minutes
 * record and the toast. showDays rebuilds the list from scratch each time, so the first list and
 * the updated one never mix.
 */
package com.zentafen.interact.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.SignActivityInfo;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;

import java.util.List;

/**
 * The daily sign-in: the days of "dayInfoList" with their coins, and today's draw, which adds its
 * coins to the balance.
 */
public class SignActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {
    private LinearLayout daysLayout;
    private View drawView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_daily_sign);
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        daysLayout = findViewById(R.id.activity_sign_days_layout);
        drawView = findViewById(R.id.activity_sign_draw_bt);
        // The first list comes from the caller; later ones come from the draw answer.
        showDays(getIntent().<SignActivityInfo.DayInfo>getParcelableArrayListExtra("dayInfoList"));
    }

    private void showDays(List<SignActivityInfo.DayInfo> days) {
        // Cleared first so a redraw replaces the rows instead of adding to them.
        daysLayout.removeAllViews();
        for (SignActivityInfo.DayInfo day : days) {
            TextView dayTv = new TextView(this);
            // A signed day gets the lab_signed text; an unsigned one gets an empty string in its
            // place.
            dayTv.setText(getString(R.string.lab_sign_day, day.getDay(), day.getCoins(), day.isSignFlag() ? getString(R.string.lab_signed) : ""));
            daysLayout.addView(dayTv);
        }
    }

    @Override
    protected void initListener() {
        drawView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Only the draw button has this listener, so v is not checked.
        mPresenter.signDraw(true);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    /**
     * The answer is the updated activity, with the coins won and the new balance.
     */
    @Override
    public void findDataCallBack(Result result, Object refreshFlag) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Read as a SignActivityInfo, its dayInfoList gives the updated days.
            showDays(new Gson().fromJson(result.getData(), SignActivityInfo.class).getDayInfoList());
            JsonObject draw = JsonParser.parseString(result.getData()).getAsJsonObject();
            UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            // With no stored record yet, a new one is made so the balance can still be saved.
            coinsMinutes = coinsMinutes == null ? new UserCoinsMinutes() : coinsMinutes;
            // Only coins are replaced; the other fields of a stored record stay.
            coinsMinutes.setCoins(draw.get("balance").getAsInt());
            AppUserManager.Instance().refreshMyCoinsMinutes(coinsMinutes);
            // With "balance" 120 and "coins" 20, 120 is stored and the toast shows 20.
            UIHelper.showToast(getString(R.string.lab_sign_success, draw.get("coins").getAsInt()));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
