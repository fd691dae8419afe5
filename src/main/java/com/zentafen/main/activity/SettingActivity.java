/*
 * Shows the settings rows and routes each tap. The password row opens a two-field dialog whose
 * confirm sends both values through ProfilePresenter. The blocked row navigates by ARouter path,
 * and the logout row asks the App to exit to the splash screen. Server answers come back to
 * findDataCallBack, which only shows a success or failure toast. The only state kept is the three
 * row views that onDelayClick compares by reference.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.ProfilePresenter;

/**
 * Settings: changing the password (only for accounts that have one, extra "isInputPass", true by
 * default), the blocked members, and logging out.
 */
public class SettingActivity extends BaseMvpActivity<IBaseView, ProfilePresenter> implements IBaseView {
    /**
     * These stay null until initViews assigns them, so initListener depends on running after
     * initViews.
     */
    private View passwordView;
    private View blockedView;
    private View logoutView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_settings);
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        passwordView = findViewById(R.id.activity_setting_password_view);
        blockedView = findViewById(R.id.activity_setting_blocked_view);
        logoutView = findViewById(R.id.activity_setting_logout_view);
        // The extra defaults to true, so an intent without it still shows the password row; only
        // an explicit false hides it.
        passwordView.setVisibility(getIntent().getBooleanExtra("isInputPass", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        passwordView.setOnClickListener(new ClickListener());
        blockedView.setOnClickListener(new ClickListener());
        logoutView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Any view other than the password and blocked rows that reaches here is treated as
        // logout, so a new clickable row needs its own branch above the else.
        if (v == passwordView) {
            showPasswordDialog();
        } else if (v == blockedView) {
            ARouter.getInstance().build("/app/BlockedMembersActivity").navigation();
        } else {
            ((App) App.mContext).exitAppStartSplash();
        }
    }

    private void showPasswordDialog() {
        // The view is inflated with a null parent because the dialog provides the container. The
        // two EditTexts are captured by the confirm lambda and read only when it fires.
        View form = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        EditText oldEt = form.findViewById(R.id.dialog_change_password_old_et);
        EditText newEt = form.findViewById(R.id.dialog_change_password_new_et);
        new AlertDialog.Builder(this).setTitle(R.string.lab_change_password).setView(form)
                .setNegativeButton(R.string.lab_cancel, null)
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> {
                    String oldPassword = oldEt.getText().toString();
                    String password = newEt.getText().toString();
                    // Both fields must be non-empty, but nothing is trimmed, so a value made only
                    // of spaces passes and is sent as typed. Cancel has a null listener and simply
                    // dismisses the dialog.
                    if (oldPassword.isEmpty() || password.isEmpty()) {
                        UIHelper.showToast(R.string.not_submit_content);
                    } else {
                        mPresenter.updatePassword(oldPassword, password);
                    }
                }).show();
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Success needs both the isSuccess flag and code 200. Any other combination shows the
        // failure toast, which gets the Result together with a fallback string.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
