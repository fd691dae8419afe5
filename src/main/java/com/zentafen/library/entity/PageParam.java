package com.zentafen.library.entity;

/**
 * The page asked for: its number and its size.
 */
public class PageParam {
    private int page;
    private int size;

    public PageParam(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
