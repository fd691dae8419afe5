/*
 * Hosts an AppRecyclerView inside a SwipeRefreshLayout and asks a LoadingListener for pages of
 * PAGE_SIZE rows. A pull or loadData requests page 1, and a scroll that reaches the bottom
 * requests page + 1. The caller answers with setRecyclerData to store the page and fill the
 * adapter, and with refreshComplete to clear the busy state. setBaseAdapter and setLoadingListener
 * must come before initAppRecyclerView and the first load.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;

/**
 * A paged list: pull to refresh asks for page 1, scrolling to the end asks for the next page while
 * the last one came full.
 */
public class GeneralRefreshView extends SwipeRefreshLayout {
    public static final int PAGE_SIZE = 20;
    private final AppRecyclerView appRecyclerView;
    private GeneralRecyclerAdapter baseAdapter;
    private LoadingListener loadingListener;
    /**
     * The last page shown, as the data reports it, and never below 1.
     */
    private int page;
    /**
     * True from a request until refreshComplete, so scroll events in between send no second
     * request.
     */
    private boolean loading;
    /**
     * False until a full page arrives with loadMore on, so no page beyond the first is requested
     * before that.
     */
    private boolean hasMore;

    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appRecyclerView = new AppRecyclerView(context);
        addView(appRecyclerView);
        // A pull sends the same request as loadData.
        setOnRefreshListener(this::loadData);
    }

    public AppRecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void initAppRecyclerView() {
        // A layout manager the caller set beforehand is kept; otherwise a vertical list is used.
        if (appRecyclerView.getLayoutManager() == null) {
            appRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        appRecyclerView.setAdapter(baseAdapter);
        appRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) returns false when the list can go no further down, and
                // that is what asks for the next page.
                if (!loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    loadingListener.onLoadMore(page + 1, PAGE_SIZE);
                }
            }
        });
    }

    /**
     * Asks for the first page.
     */
    public void loadData() {
        loading = true;
        setRefreshing(true);
        // Page 1 is requested whatever page was shown, and the rows it brings replace the old
        // ones.
        loadingListener.onRefresh(1, PAGE_SIZE);
    }

    public void scrollToPositionRefresh() {
        // Jumps to the top first, so the new first page is seen from its start.
        appRecyclerView.scrollToPosition(0);
        loadData();
    }

    public void refreshComplete(Result result) {
        // Must follow every onRefresh and onLoadMore, or loading stays true and no further page is
        // requested.
        loading = false;
        setRefreshing(false);
    }

    /**
     * Shows a page: page 1 replaces the rows, a later page adds to them; with loadMore a full page
     * lets the next one load.
     */
    public void setRecyclerData(PageDates<?> pageDates, boolean loadMore) {
        // A current page of 0 or below counts as 1, so it replaces the rows.
        page = Math.max(pageDates.getCurrentPage(), 1);
        // With PAGE_SIZE 20, a page of 20 rows lets scrolling request the next one. A page of 13
        // rows, or loadMore false, ends paging until the next refresh.
        hasMore = loadMore && pageDates.getDataList().size() >= PAGE_SIZE;
        baseAdapter.setData(pageDates.getDataList(), page == 1);
    }

    public interface LoadingListener {
        void onRefresh(int page, int pageSize);

        void onLoadMore(int page, int pageSize);
    }
}
