/*
 * Registration step that collects the user's country, state and city and enables the activity's
 * submit button only once a location is shown. Values already in basicInfo are shown directly.
 * Otherwise requestLocationData checks location services and permissions, then reverse-geocodes
 * the last known fix on an AsyncLocationTask. setLoadingType switches the view between the
 * loading, failed and complete layouts. A missing fix or failed geocoding leads to
 * onRationaleDenied's dialog, where the user can locate again or pick a region by hand. Both
 * successful paths write into the shared basicInfo and then update locationTv. getMessage blocks
 * submission while all three names are empty.
 */
package com.jalritec.pure.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.RegionSelectDialog;
import com.zentafen.sign.fragment.BaseRegisterPermissionFragment;
import com.zentafen.sign.presenter.SignPresenter;
import com.jalritec.pure.R;

import java.util.List;
import java.util.Locale;

public class RegisterLocationFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {

    /**
     * Shown only in the Failed state; setLoadingType keeps it, loadingView and locationTv visible
     * one at a time, except that Complete also brings loadingView back after a delay.
     */
    private View retryLocationView;
    private Button retryLocationBt;
    private LottieAnimationView loadingView;
    private TextView locationTv;

    /**
     * UI states consumed by setLoadingType; only Complete enables the activity's submit button.
     */
    public enum RefreshEnum {
        Loading,
        Failed,
        Complete
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_location, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        retryLocationView = view.findViewById(R.id.fragment_register_retry_location_view);
        retryLocationBt = view.findViewById(R.id.fragment_register_retry_location_bt);
        loadingView = view.findViewById(R.id.fragment_register_location_loading_iv);
        locationTv = view.findViewById(R.id.fragment_register_location_tv);

        // Hidden until setLoadingType shows it; loadData right below may switch the state at once.
        loadingView.setVisibility(View.GONE);

        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        retryLocationBt.setOnClickListener(clickListener);
        locationTv.setOnClickListener(clickListener);
    }

    @Override
    protected void loadData() {
        // Any one non-empty name counts as already located, so a saved country alone skips
        // locating. A null basicInfo falls through to a fresh lookup.
        if (basicInfo != null && (!StringUtils.isEmpty(basicInfo.getCountryName())
                || !StringUtils.isEmpty(basicInfo.getStateName())
                || !StringUtils.isEmpty(basicInfo.getCityName()))) {
            String locaStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
            setLoadingType(RefreshEnum.Complete);
            locationTv.setText(locaStr);
        } else {
            requestLocationData();
        }
    }

    @Override
    public void requestLocationData() {
        // Location services are checked before permissions. Each failure sets Failed before its
        // prompt, so submit stays disabled while the user answers.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                // A running loading animation means a lookup is in flight, so repeated taps do not
                // start a second geocoding task.
                if (!loadingView.isAnimating()) {
                    // A null fix is handled by onLocationChanged as a failure.
                    Location location = AppLocationManager.Instance().getLastKnownLocation();
                    setLoadingType(RefreshEnum.Loading);
                    onLocationChanged(location);
                }
            } else {
                setLoadingType(RefreshEnum.Failed);
                // Request code LOCATION is shared by the permission request, the settings screen and
                // the failure dialogs.
                requestPermission(LOCATION);
            }
        } else {
            setLoadingType(RefreshEnum.Failed);
            goToStartLocation();
        }
    }

    public void setLoadingType(final RefreshEnum refreshEnum) {
        if (refreshEnum == RefreshEnum.Loading) {
            loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The Lottie asset is set again on every Loading call because Complete replaces the
            // view's content with a static image and CENTER scaling.
            loadingView.setAnimation("location-loading.json");
            super.getRegisterActivity().setSubmitViewEnable(false);
            retryLocationView.setVisibility(View.INVISIBLE);
            locationTv.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        } else if (refreshEnum == RefreshEnum.Failed) {
            super.getRegisterActivity().setSubmitViewEnable(false);
            retryLocationView.setVisibility(View.VISIBLE);
            locationTv.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        } else if (refreshEnum == RefreshEnum.Complete) {
            super.getRegisterActivity().setSubmitViewEnable(true);
            retryLocationView.setVisibility(View.INVISIBLE);
            locationTv.setVisibility(View.VISIBLE);

            // After 500 ms the animation is cancelled and the success image replaces it, while
            // locationTv is already visible with the result.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setScaleType(ImageView.ScaleType.CENTER);
                    loadingView.setImageResource(R.mipmap.reg_location_success);
                }
            }, 500);
        }
    }

    private void goToStartLocation() {//自动跳转到系统设置打开位置页面
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager pm = App.mContext.getPackageManager();
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                List<ResolveInfo> resolves = pm.queryIntentActivities(locationIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // The settings screen is launched only when some activity resolves the intent, so
                // startActivityForResult cannot throw ActivityNotFoundException. If none resolves,
                // the dialog just closes and the state stays Failed. The result comes back under
                // request code LOCATION.
                if (resolves != null && resolves.size() > 0) {
                    startActivityForResult(locationIntent, LOCATION);
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                onRationaleDenied(LOCATION);
            }
        });
        // Once the fragment is detached no dialog is shown; the view is already in the Failed
        // state.
        if (isDetached()) {
            return;
        }
        builder.show();
    }

    @Override
    protected void onDelayClick(View view) {
        // Tapping the shown location text also restarts the lookup, so a user can relocate after a
        // result is displayed.
        if (view.getId() == R.id.fragment_register_location_tv || view.getId() == R.id.fragment_register_retry_location_bt) {
            requestLocationData();
        }
    }

    @Override
    public String getMessage() {
        // Null means the step is valid: any one non-empty name is enough. Unlike loadData, this
        // dereferences basicInfo without a null check.
        String message = null;
        if (StringUtils.isEmpty(basicInfo.getCountryName())
                && StringUtils.isEmpty(basicInfo.getStateName())
                && StringUtils.isEmpty(basicInfo.getCityName())) {
            message = UIHelper.getString(R.string.please_choose_a_location);
        }
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
    }

    @Override
    public boolean isNetworkCheck() {
        // The location step is submitted without a server check, unlike the nickname step.
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * Compares the simple class names of this fragment and the activity's current page. Failure
     * dialogs are therefore suppressed when the user has moved on to another step before a lookup
     * finishes.
     */
    private boolean isCurrPage() {
        return getRegisterActivity().getCurrPageFragment().getClass().getSimpleName().equals(this.getClass().getSimpleName());
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (!isCurrPage()) {
            return;
        }
        if (!getRegisterActivity().getCurrPageFragment().getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
            return;
        }
        // Both buttons lead back into this fragment's flows: Select manually opens the region
        // picker, and Locate again reruns requestLocationData. The dialog is not cancelable, so
        // the user must choose one.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.failed_to_get_location_content);
        builder.setNegativeButton(R.string.select_Manually, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final RegionSelectDialog regionSelectDialog = new RegionSelectDialog();
                regionSelectDialog.setRegionSelectListener(new RegionSelectDialog.OnRegionSelectListener() {
                    @Override
                    public void regionSelect(KeyValue country, KeyValue state, KeyValue city) {
                        // The picker may return null levels; each null clears the matching name in
                        // basicInfo rather than keeping an earlier value.
                        String countryName = country != null ? country.getValue() : null;
                        basicInfo.setCountryName(countryName);
                        String stateName = state != null ? state.getValue() : null;
                        basicInfo.setStateName(stateName);
                        String cityName = city != null ? city.getValue() : null;
                        basicInfo.setCityName(cityName);

                        String locaStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                        setLoadingType(RefreshEnum.Complete);
                        locationTv.setText(locaStr);
                    }
                });
                // commitAllowingStateLoss lets the picker be added even after the activity saved
                // its state; that transaction is then not restored.
                FragmentTransaction t = mActivity.getSupportFragmentManager().beginTransaction();
                t.add(regionSelectDialog, "regionSelectDialog");
                t.commitAllowingStateLoss();
            }
        });
        builder.setPositiveButton(R.string.locate_Again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationData();
            }
        });
        // The dialog is dropped if the activity is gone or finishing, since showing it would need
        // a live window.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A null fix goes straight to the failure UI and the manual-selection dialog; otherwise
     * geocoding runs off the main thread.
     */
    private void onLocationChanged(Location location) {
        if (location != null) {
            new AsyncLocationTask().execute(location);
        } else {
            setLoadingType(RefreshEnum.Failed);
            onRationaleDenied(LOCATION);
        }
    }

    /**
     * A non-static inner class, so it can reach basicInfo and the views in onPostExecute.
     */
    public class AsyncLocationTask extends AsyncTask<Location, Integer, LocationInfo> {

        @Override
        protected LocationInfo doInBackground(Location... locs) {
            try {
                Location loc = locs[0];
                // Locale.US makes the returned names come back in that locale regardless of the
                // device setting. Up to 10 matches are requested but only the first is used.
                Geocoder geocoder = new Geocoder(App.mContext, Locale.US);
                List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 10);

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String country = address.getCountryName();
                    String state = address.getAdminArea();
                    String city = address.getLocality();

                    // Constructor order is state, city, country, then longitude before latitude.
                    return new LocationInfo(state, city, country, loc.getLongitude(), loc.getLatitude());
                }
            } catch (Exception e) {
                UIHelper.log(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // The failure UI appears only while this step is still the current page. A successful
            // result is written to basicInfo regardless.
            if (locationInfo == null) {
                if (isCurrPage()) {
                    setLoadingType(RefreshEnum.Failed);
                    onRationaleDenied(LOCATION);
                }
            } else {
                // Names taken from the Address may be null when the geocoder lacks that level;
                // loadData later counts the location as present if any one is non-empty.
                basicInfo.setLatitude(locationInfo.getLatitude());
                basicInfo.setLongitude(locationInfo.getLongitude());

                basicInfo.setCityName(locationInfo.getCityName());
                basicInfo.setStateName(locationInfo.getStateName());
                basicInfo.setCountryName(locationInfo.getCountryName());

                String locaStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                setLoadingType(RefreshEnum.Complete);
                locationTv.setText(locaStr);
            }
            super.onPostExecute(locationInfo);
        }
    }
}
