/*
 * Runs the search tab: a filter panel over a pager of result pages, each page built through the
 * router. Opening the panel refills it from the stored filter, so edits that were never submitted
 * are dropped. Submitting turns the panel into the subclass's condition, saves the whole request
 * as JSON, and refreshes every loaded result page, and each page rereads that key. The helpers at
 * the end read dictionary rows from the app data manager and drive a range picker whose choice
 * lives in the text view's tag.
 */
package com.zentafen.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.SectionSelectDialog;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.entity.SearchTabType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search tab: a result page per SearchTabType under a filter panel. The app fills the panel
 * from the filter stored under "searchFilterKey"; submitting stores the panel's condition there and
 * reloads the pages. Distance is a VIP filter.
 */
public abstract class SearchFragment<T> extends NormalBaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set by initFilterData; submit writes its condition. The whole object is both stored and
     * passed as JSON to the full search screen.
     */
    protected SearchParamInfo<T> searchParamInfo;
    protected TextView showMeTv;
    protected TextView ageRangeTv;
    protected RadioGroup distanceRg;
    protected RadioButton nearbyRb;
    protected RadioButton carRb;
    protected RadioButton planeRb;
    protected RadioButton earthRb;
    protected View filterSubmitView;
    /**
     * The panel root, null until initViews runs; closeFilter allows for that.
     */
    private View filterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        filterView = rootView.findViewById(R.id.search_fragment_filter_view);
        // The panel views must be found first, because the listener and data steps that follow use
        // the fields set here.
        initFilterView(filterView);
        initFilterListener();
        initFilterData();
        rootView.findViewById(R.id.search_fragment_filter_tv).setOnClickListener(new ClickListener());
        rootView.findViewById(R.id.search_fragment_all_tv).setOnClickListener(new ClickListener());
        ViewPager pager = rootView.findViewById(R.id.search_fragment_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The position maps straight onto SearchTabType.values(), so the enum's count and
                // order define the pages. With the single value All, there is one page.
                return (Fragment) ARouter.getInstance().build("/app/SearchChildFragment")
                        .withSerializable("searchTabType", SearchTabType.values()[position]).navigation();
            }

            @Override
            public int getCount() {
                return SearchTabType.values().length;
            }
        });
    }

    protected void initFilterView(View view) {
        showMeTv = view.findViewById(R.id.search_filter_item_show_me_tv);
        ageRangeTv = view.findViewById(R.id.search_filter_item_age_range_tv);
        distanceRg = view.findViewById(R.id.search_filter_item_distance_rg);
        nearbyRb = view.findViewById(R.id.search_filter_item_nearby_rb);
        carRb = view.findViewById(R.id.search_filter_item_car_rb);
        planeRb = view.findViewById(R.id.search_filter_item_plane_rb);
        earthRb = view.findViewById(R.id.search_filter_item_earth_rb);
        filterSubmitView = view.findViewById(R.id.search_filter_item_submit_bt);
    }

    protected void initFilterListener() {
        filterView.findViewById(R.id.search_filter_item_show_me_view).setOnClickListener(new ClickListener());
        filterView.findViewById(R.id.search_filter_item_age_range_view).setOnClickListener(new ClickListener());
        filterView.findViewById(R.id.search_filter_item_reset_bt).setOnClickListener(new ClickListener());
        distanceRg.setOnCheckedChangeListener(this);
        filterSubmitView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The order matters. The condition is read from the panel, the request is saved,
                // the panel closes, and only then do the pages refresh and reread the saved
                // filter. searchParamInfo must already have been set by initFilterData.
                searchParamInfo.setCondition(getFilterCondition());
                Tools.updateDataSp("searchFilterKey", new Gson().toJson(searchParamInfo));
                closeFilter();
                reloadPages();
            }
        });
    }

    /**
     * Sets searchParamInfo from the stored filter and shows it.
     */
    protected abstract void initFilterData();

    protected abstract void onFilterDelayClick(View view);

    protected abstract T getFilterCondition();

    /**
     * The upgrade page for a user without VIP who picks a distance.
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    protected void resetFilterData() {
        // Clearing the group fires onCheckedChanged with -1, which the VIP check lets through.
        distanceRg.clearCheck();
    }

    @Override
    protected void onDelayClick(View v) {
        // When the panel is open, a tap only closes it. When it is closed, the tap refills the
        // panel from the stored filter and then shows it.
        if (v.getId() == R.id.search_fragment_filter_tv) {
            if (closeFilter()) {
                initFilterData();
                filterView.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.search_fragment_all_tv) {
            // The current request goes to the full search screen as JSON under "searchParamJson".
            ARouter.getInstance().build("/app/SearchActivity").withString("searchParamJson", new Gson().toJson(searchParamInfo)).navigation(mActivity);
        } else {
            // Any other click comes from the panel's rows or its reset button, and the subclass
            // handles it.
            onFilterDelayClick(v);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 is "nothing checked", which every restore reports (clearCheck runs first).
        if (checkedId != -1 && !AppUserManager.Instance().isVipFlag()) {
            // A user without VIP who picks a distance is sent to the upgrade page and the pick is
            // undone. Undoing it calls this listener again with -1, and the guard above keeps that
            // call from opening the page a second time.
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            group.clearCheck();
        }
    }

    /**
     * Closes the filter panel: false when it was open (the back key is used up), true otherwise.
     */
    public boolean closeFilter() {
        // A null filterView, before the views exist, counts as already closed.
        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    private void reloadPages() {
        // Only pages that already exist and have their refresh view are refreshed.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof SearchChildFragment && ((SearchChildFragment) fragment).generalRefreshView != null) {
                ((SearchChildFragment) fragment).generalRefreshView.scrollToPositionRefresh();
            }
        }
    }

    public void onEventMainThread(MainTabType... mainTabTypes) {
        List<MainTabType> types = Arrays.asList(mainTabTypes);
        // E.g. a call with (Search) or with (All) reloads; a list holding neither type is ignored.
        if (types.contains(MainTabType.Search) || types.contains(MainTabType.All)) {
            reloadPages();
        }
    }

    /**
     * The rows of the dictionary {dictionaryId, typeId}.
     */
    protected ArrayList<MutableArray> getMutableArrays(int[] params) {
        ArrayList<MutableArray> mutableArrays = new ArrayList<>();
        // Each dictionary row is a JSON string array. Its first two entries go to MutableArray in
        // swapped order, and a third entry, when present, goes in as the last argument; otherwise
        // null does.
        for (String[] row : new Gson().fromJson(AppDataManager.Instance().findDataById(params).getValue(), String[][].class)) {
            mutableArrays.add(new MutableArray(row[1], row[0], row.length > 2 ? row[2] : null));
        }
        return mutableArrays;
    }

    protected String appendMutableValue(ArrayList<MutableArray> mutableArrays, String separator) {
        List<String> ids = new ArrayList<>();
        for (MutableArray mutableArray : mutableArrays) {
            ids.add(mutableArray.getId());
        }
        // E.g. ids "3" and "7" with separator "," give "3,7", the form getSelectData reads back.
        return TextUtils.join(separator, ids);
    }

    /**
     * The dictionary's rows whose id is one of the comma-joined ids.
     */
    protected ArrayList<MutableArray> getSelectData(String ids, int[] params) {
        ArrayList<MutableArray> selected = new ArrayList<>();
        if (!StringUtils.isEmpty(ids)) {
            // Matching uses exact string equality, so spaces after commas break it: "3,7" selects
            // ids 3 and 7, but "3, 7" selects only 3. The results keep dictionary order, not the
            // order of the ids.
            List<String> idList = Arrays.asList(ids.split(","));
            for (MutableArray mutableArray : getMutableArrays(params)) {
                if (idList.contains(mutableArray.getId())) {
                    selected.add(mutableArray);
                }
            }
        }
        return selected;
    }

    /**
     * Picks a range of the dictionary (less its first and last rows unless multiple): the view
     * shows "min - max", tagged [min, max], or nothing after a reset.
     */
    protected void selectCombinationData(TextView view, int titleResId, int[] params, boolean multiple, int difference, boolean isReset) {
        ArrayList<MutableArray> all = getMutableArrays(params);
        // Unless multiple is set, the first and last rows are dropped; e.g. rows A, B, C, D, E
        // leave B, C, D. Every index the dialog uses refers to this list.
        List<MutableArray> rows = multiple ? all : all.subList(1, all.size() - 1);
        ArrayList<String> labels = new ArrayList<>();
        for (MutableArray row : rows) {
            labels.add(row.getKey());
        }
        // The earlier choice is read back from the view's tag, which the confirm handler below
        // sets. Only a two-item list counts as a range.
        List<MutableArray> selected = (List<MutableArray>) view.getTag();
        boolean hasRange = selected != null && selected.size() == 2;
        SectionSelectDialog dialog = new SectionSelectDialog();
        dialog.setOnConfirmListener((maxValue, minValue) -> {
            ArrayList<MutableArray> result = new ArrayList<>();
            // The dialog reports indexes into rows, max first and then min. If either is -198, the
            // result is empty, which clears both text and tag. E.g. with labels 18, 19, 20, min 0
            // and max 2 show "18 - 20".
            if (maxValue != -198 && minValue != -198) {
                result.add(rows.get(minValue));
                result.add(rows.get(maxValue));
            }
            view.setText(result.isEmpty() ? "" : result.get(0).getKey() + " - " + result.get(1).getKey());
            view.setTag(result);
        });
        Bundle bundle = new Bundle();
        // The start positions restore the last range by finding its keys among the labels, and
        // indexOf gives -1 for a key no longer there. With no range, the dialog starts at the full
        // span, from 0 to labels.size() - 1.
        bundle.putInt("minValue", hasRange ? labels.indexOf(selected.get(0).getKey()) : 0);
        bundle.putInt("maxValue", hasRange ? labels.indexOf(selected.get(1).getKey()) : labels.size() - 1);
        bundle.putBoolean("isReset", isReset);
        bundle.putStringArrayList("data", labels);
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        dialog.setArguments(bundle);
        // commitAllowingStateLoss adds the dialog even after the state has been saved, but the
        // dialog is then not kept across a restore.
        getChildFragmentManager().beginTransaction().add(dialog, "sectionSelectDialog").commitAllowingStateLoss();
    }
}
