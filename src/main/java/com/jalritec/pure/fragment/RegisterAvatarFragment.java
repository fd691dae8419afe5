/*
 * Registration step that collects an avatar image and holds its source as the tag of
 * addAvatarView. On load the tag is the avatar URL already in basicInfo. After the user picks an
 * image it becomes a local file path, and after upload the returned URL. Showing an image enables
 * the register activity's submit button, and failing to get one disables it. On the network check,
 * startNetworkCheck uploads the tagged path, puts the returned URL back into the tag on the UI
 * thread, then calls submitData. getBasicInfo copies the tag into basicInfo.
 */
package com.jalritec.pure.fragment;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.sign.fragment.BaseRegisterPermissionFragment;
import com.zentafen.sign.presenter.SignPresenter;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

import java.util.ArrayList;
import java.util.List;

public class RegisterAvatarFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {

    /**
     * Displays the current avatar, or the tinted add icon while none is set.
     */
    private ImageView avatarView;
    /**
     * Clickable area that opens the picker; its tag is the only record of the chosen avatar and is
     * read by getMessage, getBasicInfo and startNetworkCheck.
     */
    private View addAvatarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar, container, false);
    }

    /**
     * The views are looked up before initListener and loadData use them. The add icon is set
     * first, so it stays visible unless loadData finds a stored avatar.
     */
    @Override
    protected void initViews(View view) {
        ImageView tipIv1 = view.findViewById(R.id.fragment_register_avatar_example_iv1);
        ImageView tipIv2 = view.findViewById(R.id.fragment_register_avatar_example_iv2);
        ImageView tipIv3 = view.findViewById(R.id.fragment_register_avatar_example_iv3);
        addAvatarView = view.findViewById(R.id.fragment_register_avatar_add_view);
        avatarView = view.findViewById(R.id.fragment_register_avatar_iv);
        initExampleImgView(tipIv1, R.mipmap.reg_photo_tip1);
        initExampleImgView(tipIv2, R.mipmap.reg_photo_tip2);
        initExampleImgView(tipIv3, R.mipmap.reg_photo_tip3);
        avatarView.setImageDrawable(getAddDrawable());
        super.initViews(view);
        initListener();
        loadData();
    }

    /**
     * Loads a bundled example image with 10dp corners, converted to pixels by Tools.dip2px.
     */
    private void initExampleImgView(ImageView tipIv, int id) {
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10.0F));
        RequestOptions options = new RequestOptions().transform(roundedCorners);
        Glide.with(App.mContext)
                .load(id)
                .apply(options)
                .into(tipIv);
    }

    /**
     * An existing avatar URL is shown with a gender-based placeholder and copied into the tag, so
     * getMessage passes without a new pick. With no URL the tag is left as it is and submit is
     * disabled.
     */
    @Override
    protected void loadData() {
        String avatarUrl = basicInfo.getAvatar();
        if (!StringUtils.isEmpty(avatarUrl)) {
            int typeID = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
            int type = YoHooTypeID.SDItemTYPE_DETAIL.getType();
            // The placeholder resource is chosen from the gender plus the dictionary type id and
            // detail type passed as a pair.
            int genderImg = Tools.getUserGenderAvatarBigImg(basicInfo.getGender(), new int[]{typeID, type});
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10.0F));
            RequestOptions options = new RequestOptions()
                    .placeholder(genderImg)
                    .transform(roundedCorners);
            Glide.with(App.mContext)
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarView);
            super.getRegisterActivity().setSubmitViewEnable(true);
            addAvatarView.setTag(avatarUrl);
        }
        else{
            super.getRegisterActivity().setSubmitViewEnable(false);
        }
    }

    @Override
    protected void initListener() {
        addAvatarView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_avatar_add_view) {
            showResourceSelectDialog();
        }
    }

    /**
     * Tints the add icon with colorPrimary using SRC_ATOP, which recolours only its opaque pixels.
     * ContextCompat.getDrawable may return null, so the tint is skipped then and null is returned.
     */
    private Drawable getAddDrawable() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    @Override
    public void showResourceSelectDialog() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isHasPermission = UIHelper.isHasPermission(App.mContext, permissions);
        // Without storage permission, this only requests it with code STORAGE and returns. The
        // picker is not shown on this call.
        if (!isHasPermission) {
            requestPermission(STORAGE);
        } else {
            // The picker is opened in photo mode and hosted by the child fragment manager.
            // commitAllowingStateLoss lets the commit go through even after state is saved,
            // without throwing.
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            dialog.setArguments(bundle);
            dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> images) {
                    // Only the first selected Uri is used; a null or empty list changes nothing.
                    if (images != null && images.size() > 0) {
                        loadImage(images.get(0));
                    }
                }
            });
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.add(dialog, "resourceSelectDialog");
            fragTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Resolves the Uri to a file path and stores it as the tag before loading it. If the path is
     * empty, submit is disabled but the previous tag is kept.
     */
    private void loadImage(Uri uri){
        String filePath = Tools.getPathForUri(uri);
        if (!StringUtils.isEmpty(filePath)){
            addAvatarView.setTag(filePath);
            int typeID = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
            int type = YoHooTypeID.SDItemTYPE_DETAIL.getType();
            int genderImg = Tools.getUserGenderAvatarBigImg(basicInfo.getGender(), new int[]{typeID, type});
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10.0F));
            RequestOptions options = new RequestOptions()
                    .placeholder(genderImg)
                    .transform(roundedCorners);
            Glide.with(App.mContext)
                    .load(filePath)
                    .apply(options)
                    .into(avatarView);
            super.getRegisterActivity().setSubmitViewEnable(true);
        }
        else {
            super.getRegisterActivity().setSubmitViewEnable(false);
        }
    }

    /**
     * Returns null when a source is tagged. Otherwise it shows a toast and returns the same
     * warning text, which callers treat as a failed check.
     */
    @Override
    public String getMessage() {
        Object tag = addAvatarView.getTag();
        if (tag == null){
            String strWarning = UIHelper.getString(R.string.please_upload_an_avatar);
            UIHelper.showToast(strWarning);
            return strWarning;
        }
        return null;
    }

    /**
     * Expects the tag to be set, as getMessage confirms; the tag may be a local path or a URL,
     * depending on whether the upload has finished.
     */
    @Override
    public BasicInfo getBasicInfo() {
        Object tag = addAvatarView.getTag();
        String url = tag.toString();
        basicInfo.setAvatar(url);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    /**
     * Does nothing beyond the warning toast when no avatar is tagged. The tag is read before the
     * upload starts, so that path is the one uploaded.
     */
    @Override
    public void startNetworkCheck() {
        String message = getMessage();
        Object tag = addAvatarView.getTag();
        if (StringUtils.isEmpty(message)) {
            // The dialog shown here is dismissed only inside the upload callback, once every file
            // has reported.
            super.showDialog(false);
            List<String> imageFiles = new ArrayList<>();
            //获取oss文件名称
            final SparseArray<String> imgNetWorkUrls = new SparseArray<>();

            imageFiles.add(tag.toString());
            // Results are keyed by file index. The map is filled under a lock because the callback
            // may run off the main thread, and completion is detected when its size reaches the
            // file count, here 1.
            OssUploadUtils uploadUtils = new OssUploadUtils() {
                @Override
                public void uploadCallback(String url, int index) {
                    synchronized (imgNetWorkUrls){
                        imgNetWorkUrls.put(index, url);
                        if(imgNetWorkUrls.size() == imageFiles.size()){
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    // With one file the single entry is at position 0. An empty
                                    // URL means failure, so the tag keeps the local path and
                                    // submitData is not called.
                                    String netWorkUrl = imgNetWorkUrls.valueAt(0);
                                    if (!StringUtils.isEmpty(netWorkUrl)){
                                        addAvatarView.setTag(netWorkUrl);
                                        getRegisterActivity().submitData();
                                    }
                                    else{
                                        UIHelper.showToast(R.string.image_upload_failed);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            uploadUtils.uploadImgPath(imageFiles);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {

    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }
}
