/*
 * Edits the signed-in user's photo album. photoUrls holds the current photos in display order, and
 * showPhotos rebuilds the whole grid from it after every change. Picked images are turned into
 * file paths and uploaded; once every path has reported, the new addresses are appended in the
 * order they were picked. Tapping the header's right view sends photoUrls as a JSON array of
 * {"url"} objects, and a successful reply refreshes the Me tab and closes the screen.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.BaseUserInfo;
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
import java.util.List;

/**
 * The avatar (changed on /app/UploadAvatarActivity) and the photos of "albumInfos": photos are
 * added (picked and uploaded), removed, and saved in the order shown.
 */
public abstract class EditAlbumsActivity extends BaseMvpActivity<IBaseView, ProfilePresenter> implements IBaseView {
    /**
     * Both the grid and the saved list are built from this list, so its order is the saved order.
     */
    private final List<String> photoUrls = new ArrayList<>();
    private ImageView avatarIv;
    private ViewGroup photosLayout;
    private View addView;
    private View rightView;

    /**
     * {gender dictionary id, detail type}.
     */
    protected abstract int[] getGenderParams();

    /**
     * Shown in a photo's place until it has loaded.
     */
    protected abstract int placeHolderImgResId();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_albums);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_my_photos);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        avatarIv = findViewById(R.id.activity_edit_albums_avatar_iv);
        photosLayout = findViewById(R.id.activity_edit_albums_photos_layout);
        addView = findViewById(R.id.activity_edit_albums_add_view);
        ArrayList<AlbumInfo> albumInfos = getIntent().getParcelableArrayListExtra("albumInfos");
        // A missing extra leaves the list empty instead of failing.
        for (int i = 0; albumInfos != null && i < albumInfos.size(); i++) {
            photoUrls.add(albumInfos.get(i).getUrl());
        }
        showPhotos();
    }

    /**
     * The avatar is read again on each return, after it may have been changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseUserInfo me = AppUserManager.Instance().getBaseUserInfo();
        // The placeholder is the gender's default round avatar, shown until the cropped picture
        // has loaded.
        RequestOptions options = new RequestOptions().placeholder(Tools.getUserGenderAvatarSvgCircleImg(me.getGender(), getGenderParams())).circleCrop();
        Glide.with(this).load(me.getCropUrl(150)).apply(options).into(avatarIv);
    }

    @Override
    protected void initListener() {
        avatarIv.setOnClickListener(new ClickListener());
        addView.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Any other clicked view is the header's right view, which saves the album.
        if (v == avatarIv) {
            ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
        } else if (v == addView) {
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            dialog.setArguments(bundle);
            // The dialog hands the picked image Uris back to uploadPhotos.
            dialog.setOnSelectListener(this::uploadPhotos);
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, at the cost of losing it if that state is restored.
            getSupportFragmentManager().beginTransaction().add(dialog, "resourceSelectDialog").commitAllowingStateLoss();
        } else {
            JsonArray albums = new JsonArray();
            for (String url : photoUrls) {
                JsonObject album = new JsonObject();
                album.addProperty("url", url);
                albums.add(album);
            }
            // The server receives the photos in their shown order, for example
            // [{"url":"a"},{"url":"b"}].
            mPresenter.updateAlbums(albums);
        }
    }

    private void showPhotos() {
        // The grid is cleared and rebuilt from photoUrls each time, so the views always match the
        // list.
        photosLayout.removeAllViews();
        for (String url : photoUrls) {
            View item = getLayoutInflater().inflate(R.layout.edit_album_item, photosLayout, false);
            ImageView photoIv = item.findViewById(R.id.edit_album_item_iv);
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(placeHolderImgResId()).centerCrop()).into(photoIv);
            item.findViewById(R.id.edit_album_item_delete_view).setOnClickListener(v -> {
                // Removes the first entry equal to this address, so one tap removes only one of
                // two identical addresses.
                photoUrls.remove(url);
                showPhotos();
            });
            photosLayout.addView(item);
        }
    }

    /**
     * Uploads the picked images; once every one has reported, the uploaded ones join the photos in
     * the order picked.
     */
    private void uploadPhotos(ArrayList<Uri> images) {
        final List<String> paths = new ArrayList<>();
        for (Uri image : images) {
            // Images whose Uri gives no file path are dropped before uploading, so the upload
            // indices count only readable paths.
            String path = Tools.getPathForUri(image);
            if (!StringUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        // Results are keyed by upload index, so even if they arrive in any order they are read
        // back in picking order.
        final SparseArray<String> urls = new SparseArray<>();
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String url, int index) {
                // Callbacks may come from other threads. The lock keeps the put and the size check
                // together, so only the callback that brings the count up to paths.size()
                // schedules addPhotos.
                synchronized (urls) {
                    urls.put(index, url);
                    // Example: three paths report indices 2, 0, then 1, and only the third report
                    // brings the size to 3. With no readable paths nothing is uploaded and no
                    // photo is added.
                    if (urls.size() == paths.size()) {
                        // addPhotos changes views, so it is posted to the UI thread.
                        runOnUiThread(() -> addPhotos(urls));
                    }
                }
            }
        }.uploadImgPath(paths);
    }

    private void addPhotos(SparseArray<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            // A failed upload reports an empty address: each one shows a toast and is skipped, and
            // the rest are still added.
            if (StringUtils.isEmpty(urls.valueAt(i))) {
                UIHelper.showToast(R.string.image_upload_failed);
            } else {
                photoUrls.add(urls.valueAt(i));
            }
        }
        showPhotos();
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Tells the Me tab that its data changed before the screen closes.
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.Me});
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
