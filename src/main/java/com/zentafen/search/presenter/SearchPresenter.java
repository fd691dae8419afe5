package com.zentafen.search.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.model.SearchModel;

/**
 * The search pages' requests, tagged "searchPaging".
 */
public class SearchPresenter extends BasePresenter<IBaseView> {

    private SearchModel model;

    public SearchPresenter() {
        model = new SearchModel();
    }

    /**
     * One page of the users matching the condition, as PageDates JSON.
     */
    public void searchPaging(SearchParamInfo<?> searchParamInfo, boolean show) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.searchPaging("searchPaging", searchParamInfo, mActivity, show, this);
        }
    }
}
