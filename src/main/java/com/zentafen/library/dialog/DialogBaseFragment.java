package com.zentafen.library.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zentafen.library.fragment.NormalBaseDialog;

/**
 * A dialog that builds itself in initViews once its root view exists.
 */
public abstract class DialogBaseFragment extends NormalBaseDialog {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected void initViews(View rootView) {
    }

    protected void loadData() {
    }
}
