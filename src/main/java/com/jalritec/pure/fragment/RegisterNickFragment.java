/*
 * Registration step for the nickname, which validates length while the user types. A coloured
 * counter is shown against a limit of 20, and submit is enabled only for a trimmed length from
 * minLength to maxLength. Because isNetworkCheck returns true, submission goes through
 * startNetworkCheck: local validation first, then SignPresenter.checkName on the server.
 * findDataCallBack submits through the register activity only when the server answers "true".
 * getBasicInfo copies the trimmed text into the shared basicInfo.
 */
package com.jalritec.pure.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;
import com.jalritec.pure.R;

public class RegisterNickFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView,
        TextWatcher, TextView.OnEditorActionListener {

    private TextView maxLengthTv;
    private EditText contentEt;
    private TextView hintTv;

    /**
     * Character bounds used for the submit-enable checks and getMessage. The counter's colour
     * threshold and its "/20" suffix are literal values in loadData and onTextChanged, so changing
     * these fields does not change them.
     */
    private int minLength = 6;
    private int maxLength = 20;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_nick, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        maxLengthTv = view.findViewById(R.id.fragment_register_max_length_tv);
        contentEt = view.findViewById(R.id.fragment_register_content_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);

        contentEt.setText(basicInfo.getNickName());
        hintTv.setText(null);

        initListener();
        loadData();
    }

    @Override
    protected void loadData() {
        // Here the length is untrimmed, unlike in onTextChanged. A saved nick "abc" gives a red
        // "3/20", disables submit, and shows name_length_error through getMessage.
        int length = contentEt.getText().toString().length();
        String color = length >= 6 ? "#008000" : "#ff0000";
        String spanText = "<font color='" + color + "'>" + length + "</font>";
        maxLengthTv.setText(Html.fromHtml(spanText + "/20"));
        boolean isEnable = (length >= minLength && length <= maxLength);
        super.getRegisterActivity().setSubmitViewEnable(isEnable);
        // The hint is shown only for a partly typed name; an empty field opens without an error.
        if (length > 0 && length < 6) {
            getMessage();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard is requested once the activity exists, so contentEt is attached by then.
        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        contentEt.setOnEditorActionListener(this);
        contentEt.addTextChangedListener(this);
    }

    @Override
    public String getMessage() {
        String msg = null;
        // Input that is only spaces trims to empty and gets name_not_null rather than the length
        // error.
        String nick = contentEt.getText().toString().trim();
        if (StringUtils.isEmpty(nick)) {
            msg = UIHelper.getString(R.string.name_not_null);
        } else if (nick.length() < minLength) {
            msg = UIHelper.getString(R.string.name_length_error);
        }

        // A null message clears hintTv, so this call both validates and refreshes the hint.
        hintTv.setText(msg);
        return msg;
    }

    @Override
    public BasicInfo getBasicInfo() {
        String nick = contentEt.getText().toString().trim();
        basicInfo.setNickName(nick);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public void startNetworkCheck() {
        // The server check is sent only when getMessage finds no local error; otherwise the error
        // stays in hintTv and nothing is sent.
        String msg = getMessage();
        String nick = contentEt.getText().toString().trim();

        if (StringUtils.isEmpty(msg)) {
            mPresenter.checkName(nick, true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Requires both the success flag and code 200. Availability is read from the data string,
        // and only the exact text "true" counts.
        if (result.isSuccess() && result.getCode() == 200) {
            String canUse = result.getData();
            if ("true".equals(canUse)) {
                super.getRegisterActivity().submitData();
            } else {
                UIHelper.showToast(R.string.name_has_been_used);
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the previous error hint; it returns only when getMessage runs again.
        hintTv.setText(null);

        // Example: "  abcdef " trims to 6, giving a green "6/20" with submit enabled. A
        // 21-character name is green but keeps submit disabled.
        int length = s.toString().trim().length();

        String color = length >= 6 ? "#008000" : "#ff0000";
        String spanText = "<font color='" + color + "'>" + length + "</font>";
        maxLengthTv.setText(Html.fromHtml(spanText + "/20"));

        boolean isEnable = length >= minLength && length <= maxLength;
        super.getRegisterActivity().setSubmitViewEnable(isEnable);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key clicks the activity's submit button, so the same validation runs. Returning
        // false leaves the editor's default Done handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            super.getRegisterActivity().submitPerformClick();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
