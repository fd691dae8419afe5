/*
 * Shows one text field for the e-mail address and acts as a wizard page that needs no server
 * check. getMessage validates the trimmed input against the platform e-mail pattern. getBasicInfo
 * pushes the input to the RegisterActivity and returns the shared record unchanged.
 * RegisterPassFragment reuses the same layout and flow for the password.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * The e-mail page of an e-mail sign-up.
 */
public class RegisterEmailFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {
    /**
     * Protected so that RegisterPassFragment can change the hint and input type of the same field.
     */
    protected EditText contentEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_input, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        contentEt = view.findViewById(R.id.fragment_register_input_et);
        contentEt.setHint(R.string.lab_email);
        contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The submit button is enabled straight away; validity is only checked when the wizard
        // calls getMessage.
        getRegisterActivity().setSubmitViewEnable(true);
    }

    protected String getInput() {
        // Trimmed, so leading or trailing spaces neither fail the pattern nor reach setEmail.
        return contentEt.getText().toString().trim();
    }

    @Override
    public String getMessage() {
        return Patterns.EMAIL_ADDRESS.matcher(getInput()).matches() ? null : UIHelper.getString(R.string.email_error);
    }

    @Override
    public BasicInfo getBasicInfo() {
        getRegisterActivity().setEmail(getInput());
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
    }
}
