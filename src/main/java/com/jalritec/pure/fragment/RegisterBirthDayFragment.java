/*
 * Registration step that collects a birthday with a DateChooseView and shows the resulting age.
 * Each date change stores the date as an "MM-dd-yyyy" string in ageTv's tag, and getBasicInfo
 * copies that string into basicInfo. The step never blocks submission and needs no network check.
 */
package com.jalritec.pure.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentafen.library.controls.date.DateChooseView;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;
import com.jalritec.pure.R;

import java.util.Calendar;
import java.util.Date;

public class RegisterBirthDayFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, DateChooseView.OnDateChangedListener {

    private DateChooseView dateChooseView;
    private TextView ageTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_birthday, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Submit is enabled at once because a default date is always filled in by loadData.
        super.initViews(view);
        dateChooseView = view.findViewById(R.id.activity_register_date_choose_view);
        ageTv = view.findViewById(R.id.activity_register_age_tv);
        super.getRegisterActivity().setSubmitViewEnable(true);
        loadData();
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {

    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        String birthDay = ageTv.getTag().toString();
        basicInfo.setBirthday(birthDay);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    protected void loadData() {
        Calendar maxCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        String birthday = basicInfo.getBirthday();
        // The default is today's month and day, 30 years back; it applies when no birthday is
        // stored or the stored text does not parse.
        maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 30);
        Date date = null;
        if (!StringUtils.isEmpty(birthday)) {
            // Parses with the same pattern getBirthDay produces, so a stored value round-trips.
            date = Tools.getDate(birthday, "MM-dd-yyyy");
        }
        currentCalendar.setTime(date == null ? maxCalendar.getTime() : date);
        int year = currentCalendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to get 1-12, the form getBirthDay formats.
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        dateChooseView.init(year, month, day, this);
        // Called directly so the tag and age text exist before any user change; getBasicInfo reads
        // the tag.
        onDateChanged(year, month, day);
    }

    @Override
    public void onDateChanged(int year, int month, int day) {
        String birthDay = getBirthDay(year, month, day);
        ageTv.setTag(birthDay);
        int age = Tools.getAgeByBirth(birthDay);
        ageTv.setText(String.valueOf(age));
    }

    /**
     * Zero-pads month and day; for example, month 3 and day 7 give "03-07-" followed by the year.
     */
    private String getBirthDay(int year, int month, int day){
        String monthStr = month < 10 ? "0" + month : String.valueOf(month);
        String dayStr = day < 10 ? "0" + day : String.valueOf(day);
        String yearStr = String.valueOf(year);
        return monthStr + "-" + dayStr + "-" + yearStr;
    }
}
