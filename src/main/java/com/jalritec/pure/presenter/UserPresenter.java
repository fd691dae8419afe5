/*
 * Each public method forwards one profile-related request to a shared UserModel, tagged with a
 * string equal to the method's own name and carrying the activity taken from the attached view.
 * updateDetailsInfo and updateInterestInfos first turn their objects into JSON with Gson. The
 * other methods pass strings or objects on unchanged. No state is kept between calls except the
 * model instance.
 */
package com.jalritec.pure.presenter;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.jalritec.pure.entity.PreferenceInfo;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.model.UserModel;

import java.util.List;

/**
 * Sends profile requests through UserModel, passing this presenter last. Every method does nothing
 * when viewRef.get() returns null, so the model is never called then.
 */
public class UserPresenter extends BasePresenter<IBaseView> {

    /**
     * A single model instance is created with the presenter and reused by every request it sends.
     */
    private UserModel model =new UserModel();

    /**
     * Unlike updateDetailsInfo, no JSON conversion happens here, so infos must already be the
     * serialized form the model expects.
     */
    public void updateDetailsInfos(String infos, boolean showProgressbar) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.updateDetailsInfos("updateDetailsInfos", infos, activity, showProgressbar, this);
        }
    }

    public void updateDetailsInfo(ProfileDetailInfo details, boolean showProgressbar) {
        if (viewRef.get() != null) {
            // A fresh Gson is built per call; toJson of a null details object yields the string
            // "null" rather than throwing.
            Gson gson = new Gson();
            String infos = gson.toJson(details);
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.updateDetailsInfo("updateDetailsInfo", infos, activity, showProgressbar, this);
        }
    }

    public void updateInterestInfos(List<ProfileDetailInfo> details, boolean showProgressbar) {
        if (viewRef.get() != null) {
            Gson gson = new Gson();
            // The list becomes a JSON array, so an empty list is sent as "[]".
            String infos = gson.toJson(details);
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.updateInterestInfos("updateInterestInfos", infos, activity, showProgressbar, this);
        }
    }

    public void reportUser(String userId, String infos, boolean showProgressbar) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // The argument order differs from the sibling calls: showProgressbar comes before
            // activity here.
            model.reportUser("reportUser", userId, infos, showProgressbar, activity, this);
        }
    }

    public void blockUser(String userId, boolean show) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.blockUser("blockUser", userId,show, activity, this);
        }
    }

    public void findUserDetail(String userId, boolean showProgressbar) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findUserDetail("findUserDetail", userId, activity, showProgressbar, this);
        }
    }

    public void updatePreference(PreferenceInfo preference, boolean showProgressbar) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // The preference object goes to the model as is; no JSON conversion is done in this
            // presenter.
            model.updatePreference("updatePreference", preference, activity, showProgressbar, this);
        }
    }

    public void updateAlbums(String infos, boolean show) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.updateAlbums("updateAlbums", infos, activity, show, this);
        }
    }

    public void updateBasic(BaseInfo baseInfo, boolean show) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // As with updatePreference, the BaseInfo object is handed over without serialization.
            model.updateBasic("updateBasic", baseInfo, activity, show, this);
        }
    }

    public void updateIntroduction(String infos, boolean show) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.updateIntroduction("updateIntroduction", infos, activity, show, this);
        }
    }

    public void findSignActivityInfo(boolean show) {
        if (viewRef.get() != null) {
            // The only data sent is the activity and the progress flag; this request carries no
            // payload.
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findSignActivityInfo("findSignActivityInfo", activity, show, this);
        }
    }

}
