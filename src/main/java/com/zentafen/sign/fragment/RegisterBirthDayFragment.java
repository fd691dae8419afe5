/*
 * Registration step that collects a birthday as MM-dd-yyyy text shown on a button. initViews
 * prefills the button from the inherited basicInfo. loadData then opens the date picker at once if
 * the button is empty and tells an optional listener whether a birthday is present. The picker
 * dialog calls getValue, which formats the choice back onto the button. getMessage validates the
 * step before moving on, and getBasicInfo copies the text into basicInfo.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.controls.date.DatePickerDialog;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Calendar;
import java.util.Date;

public class RegisterBirthDayFragment extends BaseRegisterFragment<IBaseView, SignPresenter>
        implements IBaseView, DatePickerDialog.OnConfirmListener {

    protected Button birthdayBt;
    private TextView hintTv;
    /**
     * Optional receiver of has-content changes; while it is null, no one is told.
     */
    protected BirthdayInputListener birthdayInputListener;

    public interface BirthdayInputListener {
        void onBirthdayInput(boolean isHasContent);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_birthday, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        birthdayBt = rootView.findViewById(R.id.fragment_register_birthday_bt);
        hintTv = rootView.findViewById(R.id.fragment_register_hint_tv);
        birthdayBt.setText(basicInfo.getBirthday());
        hintTv.setText(null);
        // The click listener must be set before loadData, because performClick only opens the
        // picker when a listener is attached.
        initListener();
        loadData();
    }


    @Override
    protected void loadData() {
        int length = birthdayBt.getText().toString().length();
        // An empty birthday opens the picker straight away, without waiting for a tap.
        if (length == 0) {
            birthdayBt.performClick();
        }
        onBirthdayInput(length != 0);
    }

    @Override
    protected void initListener() {
        birthdayBt.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    private void onBirthdayInput(boolean isHasContent) {
        if (birthdayInputListener != null) {
            birthdayInputListener.onBirthdayInput(isHasContent);
        }
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.fragment_register_birthday_bt) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.setOnConfirmListener(this);
            Calendar defaultCalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int minAge = UIHelper.getInteger(R.integer.min_age);
            String birthday = birthdayBt.getText().toString();
            // The default picker date is today moved back by the minimum age in years: a current
            // year N gives N minus min_age.
            defaultCalendar.set(Calendar.YEAR, defaultCalendar.get(Calendar.YEAR) - minAge);
            // An existing birthday is parsed with the same pattern getValue writes, and a null
            // parse falls back to the default date.
            Date date = StringUtils.isEmpty(birthday) ? null : Tools.getDate(birthday, "MM-dd-yyyy");
            calendar.setTime(date == null ? defaultCalendar.getTime() : date);
            Bundle bundle = new Bundle();
            bundle.putInt("year", calendar.get(Calendar.YEAR));
            // Calendar months start at 0, so one is added and the dialog receives a 1-based month.
            bundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
            bundle.putInt("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
            bundle.putString("headerTitle", UIHelper.getString(R.string.lab_my_birthday));
            dialog.setArguments(bundle);
            FragmentTransaction transaction = super.getChildFragmentManager()
                    .beginTransaction();
            transaction.add(dialog, "datePickerDialog");
            // Allowing state loss lets the picker be added even after the fragment's state has
            // been saved, instead of throwing.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void getValue(int year, int monthOfYear, int dayOfMonth) {
        // Pads month and day to two digits: monthOfYear 3 and dayOfMonth 12 give 03-12- followed
        // by the year, matching the pattern parsed in onDelayClick.
        String birthday = (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
                + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth)
                + "-" + year;
        onBirthdayInput(true);
        birthdayBt.setText(birthday);
        hintTv.setText(null);
    }

    @Override
    public String getMessage() {
        String errorMsg = null;
        // Returns null and clears the hint when a birthday is present; otherwise it shows the
        // prompt in the hint and returns it.
        if (StringUtils.isEmpty(birthdayBt.getText().toString())) {
            errorMsg = UIHelper.getString(R.string.please_select_birthday);
        }
        hintTv.setText(errorMsg);
        return errorMsg;
    }

    @Override
    public BasicInfo getBasicInfo() {
        String birthday = birthdayBt.getText().toString();
        // Writes into the shared basicInfo instance and returns that instance itself.
        basicInfo.setBirthday(birthday);
        return basicInfo;
    }


    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {

    }

    @Override
    public boolean isNetworkCheck() {
        // Returning false opts this step out of the base class's network check.
        return false;
    }


}
