/*
 * Lets the user pick a photo, uploads its file, then sends a profile update that carries the
 * returned URL. A tap opens a ResourceSelectDialog, and its selection goes to upload. The upload
 * callback moves to the UI thread and calls ProfilePresenter.updateBasic. findDataCallBack then
 * caches the saved record, posts the Me tab on the event bus and closes the screen. Subclasses
 * supply the gender dictionary parameters for the placeholder avatar and build the BasicInfo to
 * save.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.ProfilePresenter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks a photo, uploads it and saves it as the avatar, in the record the app makes of it.
 */
public abstract class UploadAvatarActivity extends BaseMvpActivity<IBaseView, ProfilePresenter> implements IBaseView {
    private ImageView avatarIv;
    private View chooseView;

    /**
     * {gender dictionary id, detail type}.
     */
    protected abstract int[] getGenderParams();

    /**
     * The user record to save with the uploaded avatar; faceFlag is 0, no face check is made here.
     */
    protected abstract BasicInfo getBasicInfo(String avatar, int faceFlag);

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_avatar);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_profile_photo);
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        avatarIv = findViewById(R.id.activity_upload_avatar_iv);
        chooseView = findViewById(R.id.activity_upload_avatar_choose_bt);
        // The signed-in user is read without a null check, so this screen expects someone to be
        // logged in.
        BaseUserInfo me = AppUserManager.Instance().getBaseUserInfo();
        // The placeholder is the gender default image, shown while the current avatar from
        // getCropUrl(300) loads.
        RequestOptions options = new RequestOptions().placeholder(Tools.getUserGenderAvatarBigImg(me.getGender(), getGenderParams()));
        Glide.with(this).load(me.getCropUrl(300)).apply(options).into(avatarIv);
    }

    @Override
    protected void initListener() {
        chooseView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // A new dialog is made on every tap. commitAllowingStateLoss lets the add go through even
        // after the activity has saved its state, but then the dialog is not restored.
        ResourceSelectDialog dialog = new ResourceSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sourceType", SourceType.addPhoto);
        dialog.setArguments(bundle);
        // The selection is passed to upload, which uses only the first image if several come back.
        dialog.setOnSelectListener(this::upload);
        getSupportFragmentManager().beginTransaction().add(dialog, "resourceSelectDialog").commitAllowingStateLoss();
    }

    private void upload(ArrayList<Uri> images) {
        // An empty selection, or a Uri that yields no file path, ends the flow here silently with
        // no toast.
        String path = images.isEmpty() ? null : Tools.getPathForUri(images.get(0));
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // Only one path is sent, so the index in the callback is not used. The result is handled
        // inside runOnUiThread before it touches views or the presenter.
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String url, int index) {
                runOnUiThread(() -> {
                    // An empty URL counts as a failed upload and nothing is saved.
                    if (StringUtils.isEmpty(url)) {
                        UIHelper.showToast(R.string.image_upload_failed);
                    } else {
                        // faceFlag is always 0 from this screen.
                        mPresenter.updateBasic(getBasicInfo(url, 0));
                    }
                });
            }
        }.uploadImgPath(Collections.singletonList(path));
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // For updateBasic, ProfileModel passes the submitted BasicInfo back as obj, so it is
        // stored as the current user's record without a second fetch.
        if (result.isSuccess() && result.getCode() == 200) {
            AppUserManager.Instance().setUserInfo((BasicInfo) obj);
            // Posts an array holding only the Me tab type, so whoever listens for tab types hears
            // about the change.
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.Me});
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
