package com.zentafen.library.mvp.model;

import com.zentafen.library.entity.Result;

/**
 * Receives a model's answer, with the object the request was made for.
 */
public interface ResultCallBack {
    void findDataCallBack(Result result, Object obj);
}
