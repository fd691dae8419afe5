/*
 * Adds five advanced filter rows (member level, drinking, zodiac, smoking, height) to the
 * inherited search filter panel, and maps between the saved filter JSON, the on-screen rows and a
 * PreferenceInfo query object. Each filter row's TextView holds the shown labels as text and the
 * selected MutableArray list as its tag. initFilterData, resetFilterData and the dialog callback
 * in selectData all write that tag, and getFilterCondition reads it back into comma-joined ids.
 * initFilterView has to run before initFilterListener, initFilterData and resetFilterData, since
 * those use the views it looks up. Advanced rows open a selection dialog only for VIP users.
 */
package com.jalritec.pure.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.search.entity.SearchParamInfo;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.PreferenceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/app/SearchFragment")
public class SearchFragment extends com.zentafen.search.fragment.SearchFragment<PreferenceInfo> {
    /**
     * Clickable row containers for the advanced filters; each one opens the matching selection
     * dialog from onFilterDelayClick.
     */
    private View memberLevelView;
    private View drinkingView;
    private View zodiacView;
    private View smokingView;
    private View heightView;

    /**
     * Label views for the advanced rows; the tag of each holds the selected items that
     * getFilterCondition turns into ids.
     */
    private TextView memberLevelTv;
    private TextView drinkingTv;
    private TextView zodiacTv;
    private TextView smokingTv;
    private TextView heightTv;

    @Override
    protected void initFilterView(View view) {
        super.initFilterView(view);
        //Advanced
        memberLevelView = view.findViewById(R.id.search_filter_item_member_level_view);
        drinkingView = view.findViewById(R.id.search_filter_item_drinking_view);
        zodiacView = view.findViewById(R.id.search_filter_item_zodiac_view);
        smokingView = view.findViewById(R.id.search_filter_item_smoking_view);
        heightView = view.findViewById(R.id.search_filter_item_height_view);

        memberLevelTv = view.findViewById(R.id.search_filter_item_member_level_tv);
        drinkingTv = view.findViewById(R.id.search_filter_item_drinking_tv);
        zodiacTv = view.findViewById(R.id.search_filter_item_zodiac_tv);
        smokingTv = view.findViewById(R.id.search_filter_item_smoking_tv);
        heightTv = view.findViewById(R.id.search_filter_item_height_tv);
    }

    @Override
    protected void initFilterListener() {
        super.initFilterListener();
        //Advanced
        memberLevelView.setOnClickListener(new ClickListener());
        drinkingView.setOnClickListener(new ClickListener());
        zodiacView.setOnClickListener(new ClickListener());
        smokingView.setOnClickListener(new ClickListener());
        heightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void initFilterData() {
        // Defaults to "{}" so Gson builds an empty SearchParamInfo instead of returning null when
        // nothing was saved.
        String searchFilterKey = Tools.getDataParam("searchFilterKey", "{}");
        // The anonymous TypeToken subclass keeps the generic argument, so the condition
        // deserializes as PreferenceInfo rather than a generic map.
        Type type = new TypeToken<SearchParamInfo<PreferenceInfo>>() {
        }.getType();
        searchParamInfo = new Gson().fromJson(searchFilterKey, type);

        // A missing condition is replaced and stored back, so the getters below and later readers
        // of searchParamInfo never see null.
        PreferenceInfo condition = searchParamInfo.getCondition();
        if (condition == null) condition = new PreferenceInfo();
        searchParamInfo.setCondition(condition);
        String genderIds = condition.getGender();
        // With no saved gender, every gender dictionary entry is selected, joined with the ","
        // separator passed in.
        if (StringUtils.isEmpty(genderIds)) {
            ArrayList<MutableArray> mutableArray = getMutableArrays(new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
            genderIds = appendMutableValue(mutableArray, ",");
        }
        // The selected list goes into the tag as well as the text, because getFilterCondition
        // reads ids only from the tag.
        ArrayList<MutableArray> genderArrayList = getSelectData(genderIds, new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
        showMeTv.setText(getValue(genderArrayList, YoHooDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(genderArrayList);

        String age = condition.getAgeRange();
        // With no saved age range, the default is the first and last age entries, the widest
        // range; for dictionary entries A to E it shows "A - E".
        if (StringUtils.isEmpty(age)) {
            ArrayList<MutableArray> mutableArray = getAgeDifferenceMutableArrays();
            age = appendMutableValue(mutableArray, ",");
        }
        ArrayList<MutableArray> ageArrayList = getSelectData(age, new int[]{YoHooDataID.SDItemDictionaryTypeAGE.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
        ageRangeTv.setText(getValue(ageArrayList, YoHooDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(ageArrayList);

        //Distance
        String distanceType;
        // Clearing and detaching the listener first means the programmatic setChecked below does
        // not fire this fragment's change callback; it is re-attached afterwards.
        distanceRg.clearCheck();
        distanceRg.setOnCheckedChangeListener(null);
        distanceType = condition.getDistanceType();
        RadioButton radioButton = null;
        // Codes "1" to "4" choose nearby, car, plane and earth; an empty or unknown code leaves no
        // button checked.
        if (!StringUtils.isEmpty(distanceType)) {
            if ("1".equals(distanceType)) {
                radioButton = nearbyRb;
            } else if ("2".equals(distanceType)) {
                radioButton = carRb;
            } else if ("3".equals(distanceType)) {
                radioButton = planeRb;
            } else if ("4".equals(distanceType)) {
                radioButton = earthRb;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
        distanceRg.setOnCheckedChangeListener(this);

        //Advanced
        Boolean isVipFlag = condition.getVipFlag();
        int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeMEMBERLEVEL.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String memberLevel = "1,2";
        if (isVipFlag != null) {
            memberLevel = isVipFlag ? "1" : "2";
        }
        ArrayList<MutableArray> memberLevelList = getSelectData(memberLevel, params);
        memberLevelTv.setText(getValue(memberLevelList, YoHooDataID.SDItemDictionaryTypeMEMBERLEVEL));
        memberLevelTv.setTag(memberLevelList);

        params = new int[]{YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String zodiac = condition.getZodiac();
        ArrayList<MutableArray> zodiacList = getSelectData(zodiac, params);
        zodiacTv.setText(getValue(zodiacList, YoHooDataID.SDItemDictionaryTypeZODIAC));
        zodiacTv.setTag(zodiacList);

        params = new int[]{YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String height = condition.getHeight();
        ArrayList<MutableArray> heightList = getSelectData(height, params);
        heightTv.setText(getValue(heightList, YoHooDataID.SDItemDictionaryTypeHEIGHT));
        heightTv.setTag(heightList);

        params = new int[]{YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String drinking = condition.getDrinking();
        ArrayList<MutableArray> drinkingList = getSelectData(drinking, params);
        drinkingTv.setText(getValue(drinkingList, YoHooDataID.SDItemDictionaryTypeDRINKING));
        drinkingTv.setTag(drinkingList);

        params = new int[]{YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String smoking = condition.getSmoking();
        ArrayList<MutableArray> smokingList = getSelectData(smoking, params);
        smokingTv.setText(getValue(smokingList, YoHooDataID.SDItemDictionaryTypeSMOKING));
        smokingTv.setTag(smokingList);
    }

    /**
     * Joins the keys of the selected items for display; the separator goes before every item
     * except the first, found by the buffer still being empty. Height and age use " - " because
     * their lists hold the two ends of a range, gender uses " & ", and all other types use ", ".
     * Example: gender keys X and Y give "X & Y", and age ends A and E give "A - E".
     */
    private String getValue(List<MutableArray> selectedItems, YoHooDataID type) {
        StringBuffer stringBuffer = new StringBuffer();
        for (MutableArray val : selectedItems) {
            String separator = ", ";
            if (type == YoHooDataID.SDItemDictionaryTypeHEIGHT || type == YoHooDataID.SDItemDictionaryTypeAGE) {
                separator = " - ";
            } else if (type == YoHooDataID.SDItemDictionaryTypeGENDER) {
                separator = " & ";
            }
            stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? val.getKey() : separator + val.getKey());
        }
        return stringBuffer.toString();
    }

    @Override
    protected void onFilterDelayClick(View view) {
        if (view.getId() == R.id.search_filter_item_show_me_view) {
            int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
            selectData(showMeTv, R.string.lab_show_me, params, true, true);
        } else if (view.getId() == R.id.search_filter_item_age_range_view) {
            int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeAGE.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
            selectCombinationData(ageRangeTv, R.string.lab_age_range, params, true, 5, true);
        } else if (view.getId() == R.id.search_filter_item_reset_bt) {
            resetFilterData();
            filterSubmitView.performClick();
        } else {
            if (AppUserManager.Instance().isVipFlag()) {
                if (view.getId() == R.id.search_filter_item_member_level_view) {
                    int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeMEMBERLEVEL.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectData(memberLevelTv, R.string.lab_member_level, params, true, true);
                } else if (view.getId() == R.id.search_filter_item_zodiac_view) {
                    int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectData(zodiacTv, R.string.lab_zodiac, params, true, true);
                } else if (view.getId() == R.id.search_filter_item_drinking_view) {
                    int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectData(drinkingTv, R.string.lab_drinking, params, false, true);
                } else if (view.getId() == R.id.search_filter_item_smoking_view) {
                    int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectData(smokingTv, R.string.lab_smoking, params, false, true);
                } else if (view.getId() == R.id.search_filter_item_height_view) {
                    int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectCombinationData(heightTv, R.string.lab_height, params, false, 2, true);
                }
            } else {
                // Non-VIP users get a play activity started with index 4 instead of a dialog, the
                // same index getPlayEventNameIndex returns for distance.
                UIHelper.startPlayActivity("Search_filter_advanced_upgrade_success", 4);
            }
        }
    }

    @Override
    protected PreferenceInfo getFilterCondition() {
        PreferenceInfo preferenceInfo = new PreferenceInfo();

        List<TextView> lists = new ArrayList<TextView>();
        lists.add(showMeTv);
        lists.add(zodiacTv);
        lists.add(heightTv);
        lists.add(drinkingTv);
        lists.add(smokingTv);
        lists.add(ageRangeTv);
        //Advanced
        lists.add(memberLevelTv);

        // Each tag list becomes its item ids joined by commas, so ids "3" and "7" give "3,7"; a
        // null or empty tag yields an empty string for that field.
        for (TextView textView : lists) {
            StringBuffer stringBuffer = new StringBuffer();
            // The cast expects every tag to be an ArrayList of MutableArray or null, so no other
            // tag type can be stored on these views.
            ArrayList<MutableArray> mutableArrays = (ArrayList<MutableArray>) textView.getTag();
            if (mutableArrays != null && mutableArrays.size() > 0) {
                for (MutableArray mutableArray : mutableArrays) {
                    stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? mutableArray.getId() : "," + mutableArray.getId());
                }
            }
            if (textView.getId() == R.id.search_filter_item_show_me_tv) {
                preferenceInfo.setGender(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_zodiac_tv) {
                preferenceInfo.setZodiac(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_height_tv) {
                preferenceInfo.setHeight(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_drinking_tv) {
                preferenceInfo.setDrinking(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_smoking_tv) {
                preferenceInfo.setSmoking(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_age_range_tv) {
                preferenceInfo.setAgeRange(stringBuffer.toString());
            } else if (textView.getId() == R.id.search_filter_item_member_level_tv) {
                String vipFlag = stringBuffer.toString();
                // An empty selection or both levels "1,2" means no member-level filter and sets
                // null; otherwise the flag is true exactly when the value is "1".
                if (StringUtils.isEmpty(vipFlag) || "1,2".equals(vipFlag)) {
                    preferenceInfo.setVipFlag(null);
                } else {
                    preferenceInfo.setVipFlag("1".equals(vipFlag));
                }
            }
        }

        // Coordinates are sent only when a last known location exists; otherwise latitude and
        // longitude stay unset.
        Location currentLocation = AppLocationManager.Instance().getLastKnownLocation();
        if (currentLocation != null) {
            preferenceInfo.setLatitude(String.valueOf(currentLocation.getLatitude()));
            preferenceInfo.setLongitude(String.valueOf(currentLocation.getLongitude()));
        }

        // -1 means no distance button is checked, so no distance type is set.
        int checkedRadioButtonId = distanceRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId != -1) {
            RadioButton radioButton = distanceRg.findViewById(checkedRadioButtonId);
            if (radioButton != null) {
                // The checked button's tag is used as the distance code, so every radio button in
                // the group must carry a non-null tag or toString throws.
                String distanceType = radioButton.getTag().toString();
                if (!StringUtils.isEmpty(distanceType)) {
                    preferenceInfo.setDistanceType(distanceType);
                }
            }
        }
        return preferenceInfo;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(4, "Search_filter_distance_upgrade_success");
    }

    /**
     * Returns only the first and last age dictionary entries as a two-element range. With fewer
     * than two entries it returns an empty list, so the age row shows blank and sends an empty age
     * range.
     */
    private ArrayList<MutableArray> getAgeDifferenceMutableArrays() {
        ArrayList<MutableArray> mutableArrays = getMutableArrays(new int[]{YoHooDataID.SDItemDictionaryTypeAGE.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
        ArrayList<MutableArray> arrayList = new ArrayList<MutableArray>();
        if (mutableArrays.size() > 1) {
            arrayList.add(mutableArrays.get(0));
            arrayList.add(mutableArrays.get(mutableArrays.size() - 1));
        }
        return arrayList;
    }

    @Override
    protected void resetFilterData() {
        super.resetFilterData();
        ArrayList<MutableArray> mutableArray = getMutableArrays(new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()});
        showMeTv.setText(getValue(mutableArray, YoHooDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(mutableArray);

        mutableArray = getAgeDifferenceMutableArrays();
        ageRangeTv.setText(getValue(mutableArray, YoHooDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(mutableArray);

        zodiacTv.setText(null);
        zodiacTv.setTag(null);

        heightTv.setText(null);
        heightTv.setTag(null);

        drinkingTv.setText(null);
        drinkingTv.setTag(null);

        smokingTv.setText(null);
        smokingTv.setTag(null);

        initMemberLevel();
    }

    /**
     * Selects both member levels "1,2", the state that getFilterCondition turns into a null VIP
     * flag.
     */
    private void initMemberLevel() {
        int[] params = new int[]{YoHooDataID.SDItemDictionaryTypeMEMBERLEVEL.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        String memberLevel = "1,2";
        ArrayList<MutableArray> memberLevelList = getSelectData(memberLevel, params);
        memberLevelTv.setText(getValue(memberLevelList, YoHooDataID.SDItemDictionaryTypeMEMBERLEVEL));
        memberLevelTv.setTag(memberLevelList);
    }

    /**
     * Loads the dictionary entry for the params, builds the options and opens a DataSelectDialog
     * prefilled with the row's current tag. On confirm the dialog callback rewrites the row's text
     * and tag. The dictionary value must be JSON holding a list of lists of strings, each with at
     * least two elements, or the parse or item.get(1) throws; a missing entry makes keyValue null
     * and throws.
     */
    private void selectData(TextView view, int titleId, int[] params, boolean isMultiple, boolean isReset) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(params);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> items = new Gson().fromJson(keyValue.getValue(), type);
        Map<String, MutableArray> datas = new LinkedHashMap<String, MutableArray>();
        for (int i = 0; i < items.size(); i++) {
            List<String> item = items.get(i);
            // Each item reads as display key at index 0, id at index 1 and an optional image URL
            // at index 2.
            String id = item.get(1);
            String key = item.get(0);
            String imgUrl = null;
            if (item.size() > 2) imgUrl = item.get(2);
            // The LinkedHashMap keeps dictionary order and is keyed by display key, so a repeated
            // key keeps its first position but takes the later id and image.
            datas.put(key, new MutableArray(id, key, imgUrl));
        }
        DataSelectDialog selectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allData = new ArrayList<MutableArray>(datas.values());
        ArrayList<MutableArray> arrayList = (ArrayList<MutableArray>) view.getTag();
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> mutableArrays) {
                StringBuffer stringBuffer = new StringBuffer();
                for (MutableArray val : mutableArrays) {
                    // Only the show-me row joins with " & "; the rows that open this dialog all
                    // use ", ".
                    String separator = view == showMeTv ? " & " : ", ";
                    stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? val.getKey() : separator + val.getKey());
                }
                view.setText(stringBuffer.toString());
                // Storing the confirmed list as the tag is what getFilterCondition later reads, so
                // the text and the submitted ids stay in step.
                view.setTag(mutableArrays);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allData);
        bundle.putParcelableArrayList("selectData", arrayList);
        bundle.putString("headerTitle", UIHelper.getString(titleId));
        selectDialog.setArguments(bundle);

        // The dialog is added through the child fragment manager so it is tied to this fragment.
        // commitAllowingStateLoss does not throw after state is saved, but the dialog may then not
        // be restored.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(selectDialog, "dataSelectDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
