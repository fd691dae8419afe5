/*
 * Lets the user write one free-text introduction, "about me" or "looking for" as named by the
 * "introduceType" extra, and submits it through UserPresenter. initViews fills the header, title
 * and hint from the extras and opens the keyboard, and a TextWatcher keeps a live length counter.
 * Tapping the header's right view runs onDelayClick, which requires at least 20 trimmed characters
 * and wraps the text in a one-field JSON object. On a successful reply findDataCallBack tells the
 * Card and Me tabs to refresh over the event bus and closes the screen.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.R;
import com.jalritec.pure.presenter.UserPresenter;

import org.json.JSONObject;

public class PerfectDataActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, TextWatcher {
    private TextView minLengthTv, titleTv;
    private View rightView;
    /**
     * Display label passed by the caller. onDelayClick compares it with the lab_about_me and
     * lab_looking_for strings to pick the JSON field, so it must equal one of them for anything to
     * be sent.
     */
    private String introduceType;
    private EditText contentEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_data);
        return true;
    }

    @Override
    protected void initViews() {
        minLengthTv = super.findViewById(R.id.activity_perfect_data_min_length_tv);
        final String introduceHint = super.getIntent().getStringExtra("introduceHint");
        introduceType = super.getIntent().getStringExtra("introduceType");
        contentEt = super.findViewById(R.id.activity_perfect_data_content_et);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        titleTv = super.findViewById(R.id.activity_perfect_data_title_tv);

        headerContentTv.setText(super.getString(R.string.lab_edit_introduce, introduceType));
        titleTv.setText(introduceType);
        contentEt.setHint(introduceHint);
        //显示软键盘
        UIHelper.showKeyBoard(contentEt);
        isShowBackBut = false;
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
        contentEt.addTextChangedListener(this);
        // Setting the text after the watcher is attached fires onTextChanged once, so the counter
        // starts as a red "0/500" instead of staying empty.
        contentEt.setText(null);
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()) {
            case R.id.header_layout_right_operate_view:
                // Length checks use the trimmed text, as the counter does, so leading and trailing
                // spaces never count toward the minimum.
                String contentStr = contentEt.getText().toString().trim();
                if (StringUtils.isEmpty(contentStr)) {
                    UIHelper.showToast(R.string.not_submit_content);
                } else if (contentStr.length() < 20) {
                    UIHelper.showToast(UIHelper.getString(R.string.lab_enter_last_characters, 20));
                } else {
                    JSONObject jsonObject;
                    // Stays null when introduceType matches neither label or building the JSON
                    // fails, and in that case no request is made.
                    String moreInfo = null;
                    try {
                        // For example, 25 characters under the about-me label become
                        // {"aboutMe":"..."}.
                        if (UIHelper.getString(R.string.lab_about_me).equals(introduceType)) {
                            jsonObject = new JSONObject();
                            jsonObject.put("aboutMe", contentStr);
                            moreInfo = jsonObject.toString();
                        } else if (UIHelper.getString(R.string.lab_looking_for).equals(introduceType)) {
                            jsonObject = new JSONObject();
                            jsonObject.put("lookingFor", contentStr);
                            moreInfo = jsonObject.toString();
                        }
                    } catch (Exception e) {
                        UIHelper.log("JSON组装失败:" + e.getMessage());
                    }
                    if (!StringUtils.isEmpty(moreInfo)) {
                        mPresenter.updateIntroduction(moreInfo, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object returnObject) {
        // Both the success flag and code 200 are required; anything else shows the result's
        // message or the generic network failure text.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] mainTabTypes = {MainTabType.Card, MainTabType.Me};
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.log("更新用户简介信息成功.");
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With 19 trimmed characters the counter reads "19/500" in red, and from 20 on it turns
        // green. The 500 is only displayed text; no maximum is enforced here.
        int textLen = s.toString().trim().length();
        final String color = (textLen >= 20 ? "#008000" : "#ff0000");
        String html = "<font color='" + color + "'>" + textLen + "</font>";
        html += "/500";
        minLengthTv.setText(Html.fromHtml(html));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The empty body does not call super, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
