/*
 * Requests the location or storage permission for a register page and dispatches the outcome to
 * three hooks that subclasses override: requestLocationData, showResourceSelectDialog and
 * onRationaleDenied, all empty here. Coming back from an activity started with the LOCATION
 * request code runs requestLocationData again.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * A wizard page that needs a permission: the location (10031) or the storage (10021). Once granted
 * the page locates or shows its photo picker; refused, it hears onRationaleDenied.
 */
public abstract class BaseRegisterPermissionFragment<V extends IBaseView, P extends BasePresenter<V>> extends BaseRegisterFragment<V, P> {
    public static final int LOCATION = 10031, STORAGE = 10021;

    public void requestPermission(int requestCode) {
        // Any request code other than LOCATION asks for storage, but only LOCATION and STORAGE are
        // dispatched when the result arrives.
        requestPermissions(requestCode == LOCATION
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only when at least one result came back and each one is granted. An empty result
        // array counts as refused and goes to onRationaleDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            onRationaleDenied(requestCode);
        } else if (requestCode == LOCATION) {
            requestLocationData();
        } else if (requestCode == STORAGE) {
            showResourceSelectDialog();
        }
    }

    /**
     * Back from the location settings: locate again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION) {
            requestLocationData();
        }
    }

    public void requestLocationData() {
    }

    public void showResourceSelectDialog() {
    }

    public void onRationaleDenied(int requestCode) {
    }
}
