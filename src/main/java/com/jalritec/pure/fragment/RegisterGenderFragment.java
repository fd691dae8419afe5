/*
 * Registration step where the user picks a gender from a RadioGroup whose buttons carry numeric
 * gender codes as tags. A stored gender preselects its button, and submit is enabled only while a
 * button is checked. A separate view opens MoreGenderActivity under request code 10015 and saves
 * the returned string on basicInfo, which must be a DistBasicInfo. Before submitting, a
 * confirmation dialog shows the checked button's text, and submitData runs only when the user
 * confirms.
 */
package com.jalritec.pure.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;
import com.zentafen.sign.view.ConfirmGenderDialog;
import com.jalritec.pure.R;
import com.jalritec.pure.activity.MoreGenderActivity;
import com.jalritec.pure.entity.DistBasicInfo;

public class RegisterGenderFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, RadioGroup.OnCheckedChangeListener {

    private RadioGroup paramRg;
    private View moreGenderView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_gender, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        moreGenderView = view.findViewById(R.id.fragment_register_more_gender_view);
        paramRg = view.findViewById(R.id.fragment_register_param_rg);
        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        paramRg.setOnCheckedChangeListener(this);
        moreGenderView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_more_gender_view){
            // The current extra-genders string is passed in so the other screen can show the
            // existing choice.
            String moreGenders = ((DistBasicInfo)basicInfo).getMoreGender();
            Intent intent = new Intent(App.mContext, MoreGenderActivity.class);
            intent.putExtra("moreGenders", moreGenders);
            startActivityForResult(intent, 10015);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result is read only for request 10015 with RESULT_OK, and then data is expected to
        // be non-null. Other results pass straight to super.
        if (requestCode == 10015){
            if (resultCode == Activity.RESULT_OK){
                String genders = data.getStringExtra("moreGenders");
                ((DistBasicInfo)basicInfo).setMoreGender(genders);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadData() {
        int gender = basicInfo.getGender();
        // A gender of 0 or less counts as unset. Otherwise the first child whose tag text equals
        // the number is checked, so every child must be a RadioButton with a tag.
        if (gender > 0){
            int childCount = paramRg.getChildCount();
            for (int i = 0; i < childCount; i++){
                RadioButton view = (RadioButton) paramRg.getChildAt(i);
                String tag = view.getTag().toString();
                if (String.valueOf(gender).equals(tag)){
                    view.setChecked(true);
                    break;
                }
            }
        }
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == -1){
            paramRg.clearCheck();
        }
        // Submit follows whether any button ended up checked.
        super.getRegisterActivity().setSubmitViewEnable(checkedRadioButtonId != -1);
    }

    @Override
    public String getMessage() {
        // A null result means a gender is chosen.
        return paramRg.getCheckedRadioButtonId() == -1 ? UIHelper.getString(R.string.please_choose_gender) : null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId != -1){
            RadioButton view = paramRg.findViewById(checkedRadioButtonId);
            // The tag text must be an integer or parseInt throws; with nothing checked, basicInfo
            // keeps its previous gender.
            int gender = Integer.parseInt(view.getTag().toString());
            basicInfo.setGender(gender);
        }
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        // A network check is reported only when a gender is chosen, so startNetworkCheck can rely
        // on a checked button.
        return StringUtils.isEmpty(getMessage());
    }

    @Override
    public void startNetworkCheck() {
        ConfirmGenderDialog dialog = new ConfirmGenderDialog();
        dialog.setOnClickListener(new ConfirmGenderDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                getRegisterActivity().submitData();
            }
        });
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        // Relies on isNetworkCheck having confirmed a checked button; the label text, not the
        // code, goes to the dialog.
        RadioButton view = paramRg.findViewById(checkedRadioButtonId);
        String gender = view.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("gender", gender);
        dialog.setArguments(bundle);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragTransaction = manager.beginTransaction();
        fragTransaction.add(dialog, "confirmGenderDialog");
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when the selection is cleared, which disables submit.
        super.getRegisterActivity().setSubmitViewEnable(checkedId != -1);
    }
}
