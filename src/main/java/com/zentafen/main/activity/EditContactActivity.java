package com.zentafen.main.activity;

import android.os.Bundle;

import com.zentafen.library.activity.BaseActivity;

/**
 * The editor of the user's contacts ("sparseContactInfos"). Placeholder so that its callers
 * compile; the Me-tab issue writes the screen.
 */
public class EditContactActivity extends BaseActivity {

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListener() {
    }
}
