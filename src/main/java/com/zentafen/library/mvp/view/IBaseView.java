package com.zentafen.library.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.Result;

/**
 * A view its presenter sends requests for and answers to.
 */
public interface IBaseView {
    FragmentActivity getMyActivity();

    void findDataCallBack(Result result, Object obj);
}
