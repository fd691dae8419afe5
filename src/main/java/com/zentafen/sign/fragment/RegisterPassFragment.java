/*
 * Reuses the e-mail page's field and flow for the password: it switches the hint and input type,
 * requires a trimmed length of at least 6, and hands the value to setPassword.
 */
package com.zentafen.sign.fragment;

import android.text.InputType;
import android.view.View;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

/**
 * The password page of an e-mail sign-up: at least 6 characters.
 */
public class RegisterPassFragment extends RegisterEmailFragment {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        contentEt.setHint(R.string.lab_password);
        contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public String getMessage() {
        // Length is counted after trimming, so "  12345 " becomes "12345", which has 5 characters
        // and fails.
        return getInput().length() >= 6 ? null : UIHelper.getString(R.string.password_length_error);
    }

    @Override
    public BasicInfo getBasicInfo() {
        getRegisterActivity().setPassword(getInput());
        return basicInfo;
    }
}
