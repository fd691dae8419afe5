/*
 * Builds a profile editing screen with one row per fixed attribute, pre-filled from a SparseArray
 * of ProfileDetailInfo passed in the intent extras and keyed by data id. Each row's value TextView
 * keeps its current selection as a tag holding a list of MutableArray. showSavedSelection fills
 * that tag from the saved comma-separated ids, and the DataSelectDialog confirm callback replaces
 * it. The options for each attribute come from a JSON list of [key, id, optional English key]
 * entries returned by AppDataManager. When the header's right view is clicked, onDelayClick reads
 * every row's tag, joins the ids and sends them as JSON through the presenter; findDataCallBack
 * finishes the screen on success.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Its order sets the row order; row i's container sits at child index i*2 of contentVg.
     */
    private List<UserProperty> userProperties;

    /**
     * Null when the extra is absent; getExtraValue treats that as "no saved value" for every row.
     */
    private SparseArray<ProfileDetailInfo> detailInfos;

    private LinearLayout contentVg;

    private View rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_extra);
        return  true;
    }

    @Override
    protected void initViews() {
        Bundle bundle = super.getIntent().getExtras();
        detailInfos = bundle.getSparseParcelableArray("detailInfos");
        contentVg = super.findViewById(R.id.activity_edit_extra_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);

        // Must be filled before initExtraData, which iterates this list to build the rows.
        userProperties = findUserProperties();
        titleView.setText(R.string.edit_profile);
        initExtraData();
    }

    private void initExtraData() {
        for (int i = 0; i < userProperties.size(); i++) {
            UserProperty userProperty = userProperties.get(i);
            ProfileDetailInfo info = getExtraValue(userProperty.getDataID(), detailInfos);
            // With attachToRoot true, inflate returns contentVg rather than the new row, so the
            // row is fetched by index on the next line.
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg,true);
            // Assumes each inflate of edit_user_item adds two direct children with the row
            // container first; for the third property (i = 2) the container is child 4.
            // onDelayClick walks the children with the same step of 2.
            LinearLayout containerLayout = (LinearLayout) contentVg.getChildAt(i*2);
            TextView keyView = containerLayout.findViewById(R.id.edit_user_item_title_tv);
            TextView valueView = containerLayout.findViewById(R.id.edit_user_item_value_tv);
            View editView = containerLayout.findViewById(R.id.edit_user_item_edit_view);

            // A missing entry gives null, so showSavedSelection leaves the row's text empty and
            // its tag unset.
            String valueStr = info == null ? null : info.getValue();
            showSavedSelection(valueStr, userProperty.getDataID(), valueView);
            keyView.setText(userProperty.getTitleResId());
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    selectData(valueView, userProperty.getTitleResId(), userProperty.getDataID(), userProperty.isMultiple());
                }
            });
        }
    }

    /**
     * Rebuilds the option list for one attribute on every click and opens a DataSelectDialog
     * seeded with the row's current tag.
     */
    private void selectData(TextView valueView, int titleResId, int dataID,  boolean isMultiple) {
        // The dictionary entry is looked up by the pair (attribute data id, detail type).
        int[] indexs = new int[]{dataID, YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(indexs);

        Type type = new TypeToken<List<List<String>>>(){}.getType();
        // Each inner list holds the display key at index 0 and the id at index 1; index 2, when
        // present, is the English key. An entry with fewer than two items throws here.
        List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), type);
        // Keyed by display key so JSON order is kept; if two entries share a key, the later one
        // replaces the value but keeps the first one's position.
        Map<String, MutableArray> mutableArrayMap = new LinkedHashMap<>();
        for(int i = 0; i < datas.size(); i++){
            List<String> item = datas.get(i);
            String dataId = item.get(1);
            String key = item.get(0);
            String keyEn = item.size() > 2 ? item.get(2) : null;
            mutableArrayMap.put(key, new MutableArray(dataId, key, keyEn));
        }

        DataSelectDialog selectDialog = new DataSelectDialog();

        ArrayList<MutableArray> allData = new ArrayList<>(mutableArrayMap.values());
        // Current selection for this row, set by showSavedSelection or by a previous confirm. It is null
        // if neither has run.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) valueView.getTag();
        // On confirm, the chosen keys are joined with ", " for display (e.g. "A" and "B" give "A,
        // B") and the list is stored as the tag, which the next selectData call and onDelayClick
        // read.
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> array) {
                StringBuffer sb = new StringBuffer();
                for (MutableArray item: array) {
                    sb.append(StringUtils.isEmpty(sb.toString()) ? item.getKey() : ", " + item.getKey());
                }
                valueView.setText(sb.toString());
                valueView.setTag(array);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allData);
        // May be null when the row has no selection yet; the dialog then receives no preselected
        // items.
        bundle.putParcelableArrayList("selectData", selectData);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        selectDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(selectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, at the cost of the transaction being lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Turns a saved comma-separated id string into the matching options and shows their keys.
     */
    private void showSavedSelection(String valueStr, int dataID, TextView valueView) {
        // Null or empty input returns at once, leaving the text and the tag as they were.
        if(StringUtils.isEmpty(valueStr)){
            return;
        }
        // Ids are split without trimming, so they must match option ids exactly: "3,5" matches the
        // options with ids "3" and "5".
        String[] values = valueStr.split(",");
        int[] indexs = new int[]{dataID, YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(indexs);

        Type type = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> listTemp = new ArrayList<>();
        for(int i = 0; i < datas.size(); i++){
            List<String> item = datas.get(i);
            String dataId = item.get(1);
            String key = item.get(0);
            String keyEn = item.size() > 2 ? item.get(2) : null;
            MutableArray array = new MutableArray(dataId, key, keyEn);
            // The result follows the option list order, not the saved order, and an id repeated in
            // valueStr adds the same option twice.
            for(String itemId : values){
                if(dataId.equals(itemId)){
                    listTemp.add(array);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (MutableArray item: listTemp) {
            sb.append(StringUtils.isEmpty(sb.toString()) ? item.getKey() : ", " + item.getKey());
        }
        // When no id matches, the text becomes empty and the tag an empty list, which onDelayClick
        // skips.
        valueView.setText(sb.toString());
        valueView.setTag(listTemp);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.header_layout_right_operate_view){
            // Steps by 2 to visit only the row containers placed at even indexes by initExtraData.
            int childCount = contentVg.getChildCount();
            List<ProfileDetailInfo> infos = new ArrayList<>();
            for (int i = 0; i < childCount; i+=2 ) {
                LinearLayout containerLayout = (LinearLayout) contentVg.getChildAt(i);
                TextView valueView = containerLayout.findViewById(R.id.edit_user_item_value_tv);
                TextView keyView = containerLayout.findViewById(R.id.edit_user_item_title_tv);
                ArrayList<MutableArray> tag = (ArrayList<MutableArray>) valueView.getTag();
                // Rows with no tag or an empty selection are left out of the payload entirely.
                if(tag != null && tag.size() > 0){
                    StringBuffer sb = new StringBuffer();
                    for (MutableArray item: tag) {
                        // Ids are joined with "," and no spaces, so "3" and "5" give "3,5", which
                        // showSavedSelection can split back.
                        sb.append(StringUtils.isEmpty(sb.toString()) ? item.getId() : ("," + item.getId()));
                    }
                    // The row is mapped back to its data id by comparing its title text with the
                    // same string resources used in findUserProperties; a title matching none of
                    // them is dropped.
                    String keyStr = keyView.getText().toString();
                    if(UIHelper.getString(R.string.lab_height).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_zodiac).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_smoking).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_drinking).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_sexuality).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_pronouns).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypePRONOUNS.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_drugs).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeDRUGS.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }else if(UIHelper.getString(R.string.lab_languages).equals(keyStr)){
                        infos.add(new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), sb.toString()));
                    }
                }
            }

            // Serialized as a JSON array of ProfileDetailInfo; it is an empty array when no row
            // has a selection.
            String jsonData = new Gson().toJson(infos);
            mPresenter.updateDetailsInfos(jsonData, true);
        }
    }

    /**
     * Defines the editable attributes and their row order; languages is the only multi-select
     * entry.
     */
    private List<UserProperty> findUserProperties(){
        List<UserProperty> userProperties = new ArrayList<>();
        userProperties.add(new UserProperty(R.string.lab_height, YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_zodiac, YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_languages, YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId(), true));
        userProperties.add(new UserProperty(R.string.lab_smoking, YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_drinking, YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_sexuality, YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_pronouns, YoHooDataID.SDItemDictionaryTypePRONOUNS.getId(), false));
        userProperties.add(new UserProperty(R.string.lab_drugs, YoHooDataID.SDItemDictionaryTypeDRUGS.getId(), false));
        return  userProperties;
    }

    /**
     * 查找下标数据
     * @param dataId
     * @param detailInfos
     */
    private ProfileDetailInfo getExtraValue(int dataId, SparseArray<ProfileDetailInfo> detailInfos){
        // Returns null when there is no array or when the id has no entry in it.
        if(detailInfos != null){
            return detailInfos.get(dataId);
        }
        return null;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object response) {
        // Both the success flag and code 200 are required; on success a Me tab event is posted
        // before the screen closes.
        if(result.isSuccess() && result.getCode() == 200){
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.Me});
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        }else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
