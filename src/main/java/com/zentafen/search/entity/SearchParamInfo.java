package com.zentafen.search.entity;

import com.zentafen.library.entity.PageParam;

/**
 * A search request: the app's filter condition and the page asked for.
 */
public class SearchParamInfo<T> {
    private T condition;
    private PageParam page;

    public T getCondition() {
        return condition;
    }

    public void setCondition(T condition) {
        this.condition = condition;
    }

    public PageParam getPage() {
        return page;
    }

    public void setPage(PageParam page) {
        this.page = page;
    }
}
