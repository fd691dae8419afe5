/*
 * Edits one free-text profile field whose header title, hint, initial text and length bounds come
 * from the launching intent. A text watcher keeps a colored length counter and the confirm
 * button's enabled state in step with the trimmed input. On confirm, the title decides the
 * outcome: the name title returns the text to the caller as nickName. The about-me and looking-for
 * titles send a one-key JSON object through the presenter. findDataCallBack then refreshes the Me
 * tab and closes the screen on a successful reply.
 */
package com.jalritec.pure.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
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

@Route(path = "/app/EditDataActivity")
public class EditDataActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, TextWatcher {

    /**
     * Bounds on the trimmed length; the intent may set them, and they default to 1 and 500.
     */
    private int minLength;
    private int maxLength;
    private View confirmView;
    private EditText contentEt;
    private TextView minLengthTv;
    private String title;
    private String content;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_data);
        return true;
    }

    @Override
    protected void initViews() {
        String hint = super.getIntent().getStringExtra("hint");
        title = super.getIntent().getStringExtra("title");
        content = super.getIntent().getStringExtra("content");
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        contentEt = super.findViewById(R.id.activity_edit_data_content_et);
        confirmView = super.findViewById(R.id.activity_edit_data_confirm_bt);
        minLengthTv = super.findViewById(R.id.activity_edit_data_min_length_tv);
        minLength = super.getIntent().getIntExtra("minLength", 1);
        maxLength = super.getIntent().getIntExtra("maxLength", 500);
        // The filter caps typed or pasted text at maxLength characters, counted before trimming.
        InputFilter inputFilter = new InputFilter.LengthFilter(maxLength) {
        };
        contentEt.setFilters(new InputFilter[]{inputFilter});
        // Fields whose limit is 20 characters or fewer are edited on a single line.
        contentEt.setSingleLine(maxLength<=20);
        UIHelper.showKeyBoard(contentEt);
        contentEt.setHint(hint);
        headerTv.setText(title);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
        // The watcher is attached before the initial text is set, so onTextChanged runs for that
        // text and draws the counter and confirm state for prefilled content.
        contentEt.addTextChangedListener(this);
        contentEt.setText(content);
        int length = contentEt.getText().toString().length();
        // Places the cursor after the prefilled text.
        contentEt.setSelection(length);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_edit_data_confirm_bt) {
            String data = contentEt.getText().toString().trim();
            // Whitespace-only input counts as empty once trimmed.
            if (StringUtils.isEmpty(data)) {
                UIHelper.showToast(R.string.not_submit_content);
            } else {
                // Titles are compared with localized resource strings, so the caller must pass
                // exactly that text for a branch to match.
                if (UIHelper.getString(R.string.lab_name).equals(title)) {
                    Intent intent = new Intent();
                    intent.putExtra("nickName", data);
                    super.setResult(Activity.RESULT_OK, intent);
                    super.finish();
                } else {
                    // Titles other than about-me and looking-for leave info null, and then nothing
                    // is sent.
                    String info = null;
                    try {
                        if (UIHelper.getString(R.string.lab_about_me).equals(title)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("aboutMe", data);
                            info = jsonObject.toString();
                        } else if (UIHelper.getString(R.string.lab_looking_for).equals(title)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lookingFor", data);
                            info = jsonObject.toString();
                        }
                    } catch (Exception e) {
                        UIHelper.log("JSON组装失败:" + e.getMessage());
                    }
                    if (!StringUtils.isEmpty(info))
                        mPresenter.updateIntroduction(info, true);
                }
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence data, int start, int before, int count) {
        // Example with minLength 1 and maxLength 500: typing " ab " trims to length 2, which shows
        // a green 2/500 and enables confirm. Input of only spaces gives a red 0/500 and disables
        // confirm.
        int length = data.toString().trim().length();
        String tempColor = "<font color='" + (length >= minLength ? "#008000" : "#ff0000") + "'>" + length + "</font>";
        minLengthTv.setText(Html.fromHtml(tempColor + "/" + maxLength));
        boolean enabled = length >= minLength && length <= maxLength;
        confirmView.setEnabled(enabled);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] mainTabTypes = {MainTabType.Me};
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
