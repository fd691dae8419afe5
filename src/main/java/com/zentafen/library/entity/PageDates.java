package com.zentafen.library.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list as the server sends it.
 */
public class PageDates<T> {
    private int currentPage;
    private List<T> dataList = new ArrayList<>();

    public int getCurrentPage() {
        return currentPage;
    }

    public List<T> getDataList() {
        return dataList;
    }
}
