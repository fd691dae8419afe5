/*
 * Lets the user fill in profile detail fields that are still empty, one row per UserProperty
 * passed in the "undoneExtras" extra, and submits them through UserPresenter. initExtraData
 * inflates a row per property, shows any saved choice via showSavedSelection and wires the row to
 * selectData, which opens a DataSelectDialog over that property's dictionary. The current
 * selection of every row lives in the tag of its value TextView: showSavedSelection sets it first,
 * each dialog confirm replaces it, and onDelayClick reads it to build the request. The reply is
 * handled by findDataCallBack, which refreshes the Card and Me tabs and closes the screen.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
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

public class PerfectExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private View rightView;
    /**
     * Properties supplied by the caller, each becoming one row; replaced by an empty list when the
     * extra is missing, so the screen then shows no rows.
     */
    private ArrayList<UserProperty> undoneExtras;
    /**
     * Each inflation of edit_user_item adds two children here, with the row layout first, and both
     * initExtraData and onDelayClick depend on that stride of two.
     */
    private LinearLayout contentVg;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_extra);
        return true;
    }

    @Override
    protected void initViews() {
        undoneExtras = super.getIntent().getParcelableArrayListExtra("undoneExtras");
        contentVg = super.findViewById(R.id.activity_perfect_extra_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);

        if (undoneExtras == null) {
            undoneExtras = new ArrayList<>();
        }

        headerContentTv.setText(R.string.edit_profile);
        isShowBackBut = false;
        initExtraData();
    }

    @SuppressWarnings("unchecked")
    private void initExtraData() {
        for (int pos = 0; pos < undoneExtras.size(); pos++) {
            final UserProperty userProperty = undoneExtras.get(pos);
            final TextView valueTv;

            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            // Row pos sits at child index pos*2; for the third property (pos 2) that is child 4.
            LinearLayout itemLayout = (LinearLayout) contentVg.getChildAt(pos * 2);
            TextView titleTv = itemLayout.findViewById(R.id.edit_user_item_title_tv);
            valueTv = itemLayout.findViewById(R.id.edit_user_item_value_tv);
            View editView = itemLayout.findViewById(R.id.edit_user_item_edit_view);

            // Lookup key for the property's dictionary: its data id plus the detail type id.
            final int[] itemParams = {userProperty.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
            // Fills the row's text and tag from the saved value before the row can be edited.
            showSavedSelection(userProperty.getValue(), itemParams, valueTv);
            titleTv.setText(userProperty.getTitleResId());

            //设置value点击事件
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    int[] currParams = {userProperty.getDataID(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
                    selectData(valueTv, userProperty.getTitleResId(), currParams, userProperty.isMultiple());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void selectData(final TextView textView, final int titleResId, int[] currParams, boolean isMultiple) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(currParams);
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> keyValues = new Gson().fromJson(keyValue.getValue(), type);

        // Keyed by display key in insertion order, so rows that share a key collapse into one
        // entry that keeps the first position but holds the later id: ["Tall","3"] then
        // ["Tall","5"] gives a single "Tall" with id "5".
        Map<String, MutableArray> mutableArrayMap = new LinkedHashMap<>();

        for (int pos = 0; pos < keyValues.size(); pos++) {
            List<String> arrayList = keyValues.get(pos);
            String id = arrayList.get(1);
            String key = arrayList.get(0);
            String keyGender = (arrayList.size() > 2 ? arrayList.get(2) : null);
            MutableArray mutableArray = new MutableArray(id, key, keyGender);
            mutableArrayMap.put(key, mutableArray);
        }
        DataSelectDialog selectDialog = new DataSelectDialog();
        final ArrayList<MutableArray> allDatas = new ArrayList<>(mutableArrayMap.values());
        // Current selection from the tag set by showSavedSelection or an earlier confirm; it is
        // null when nothing was saved, and the dialog then opens with nothing selected.
        final ArrayList<MutableArray> selectDatas = (ArrayList<MutableArray>) (textView.getTag());
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> popupMutableArrays) {
                StringBuffer buffer = new StringBuffer();
                for (MutableArray mutableArray: popupMutableArrays) {
                    // Display text joins keys with ", ", e.g. "English, French", while the ids
                    // sent on submit use "," with no space.
                    buffer.append(StringUtils.isEmpty(buffer.toString()) ? mutableArray.getKey() : ", " + mutableArray.getKey());
                }
                textView.setText(buffer.toString());
                // Replacing the tag means the next dialog for this row and the submit step both
                // see the new choice.
                textView.setTag(popupMutableArrays);
            }
        });
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allDatas);
        bundle.putParcelableArrayList("selectData", selectDatas);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        selectDialog.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(selectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the cost that this add can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    private void showSavedSelection(String valueStr, int[] currParams, TextView textView) {
        // With nothing saved, the text and tag are left as they are, so the tag stays null.
        if (StringUtils.isEmpty(valueStr)) {
            return;
        }

        String[] keyArray = valueStr.split(",");

        //得到各个字典表的Key-value列表数据
        KeyValue keyValue = AppDataManager.Instance().findDataById(currParams);
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> keyValues = new Gson().fromJson(keyValue.getValue(), type);

        List<MutableArray> choiceMutableArrays = new ArrayList<>();
        for (int j = 0; j < keyValues.size(); j++) {
            List<String> values = keyValues.get(j);
            String id = values.get(1);
            String key = values.get(0);
            String keyGender = (values.size() > 2 ? values.get(2) : null);
            MutableArray currMutableArray = new MutableArray(id, key, keyGender);
            // Order follows the dictionary, not the saved string: saved "5,2" with rows id 2 "A"
            // and id 5 "B" shows "A, B". An id repeated in the saved string adds the row twice.
            for (String str: keyArray) {
                if (id.equals(str)) {
                    choiceMutableArrays.add(currMutableArray);
                }
            }
        }

        StringBuffer buffer = new StringBuffer();
        for (MutableArray array: choiceMutableArrays) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? array.getKey() : ", " + array.getKey());
        }
        textView.setText(buffer.toString());
        textView.setTag(choiceMutableArrays);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    /**
     * Submit flow: collects every row with a selection, maps its title to a dictionary id, and
     * sends all of them as one JSON array.
     */
    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()) {
            case R.id.header_layout_right_operate_view:
                int childCount = contentVg.getChildCount();
                List<ProfileDetailInfo> detailInfos = new ArrayList<>();

                // Stepping by two visits only the row layouts and skips the second child each row
                // added.
                for (int index = 0; index < childCount; index+=2) {
                    LinearLayout itemLayout = (LinearLayout) contentVg.getChildAt(index);
                    TextView valueTv = itemLayout.findViewById(R.id.edit_user_item_value_tv);
                    TextView titleTv = itemLayout.findViewById(R.id.edit_user_item_title_tv);
                    //弹窗的已选数据
                    ArrayList<MutableArray> arrayList = (ArrayList<MutableArray>) (valueTv.getTag());
                    // Rows with no tag or an empty selection are skipped, so only filled fields
                    // are sent.
                    if (arrayList != null && arrayList.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        for (MutableArray mutableArray: arrayList) {
                            // Selected ids become e.g. "3,7", the same comma format that
                            // showSavedSelection reads back.
                            buffer.append(StringUtils.isEmpty(buffer.toString()) ? mutableArray.getId() : "," + mutableArray.getId());
                        }
                        // The field is identified by comparing the row title with the label
                        // strings; a title matching none of them adds nothing.
                        String title = titleTv.getText().toString();
                        ProfileDetailInfo detailInfo;
                        if (UIHelper.getString(R.string.lab_height).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeHEIGHT.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_zodiac).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeZODIAC.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_smoking).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeSMOKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_drinking).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeDRINKING.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_sexuality).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeSEXUALITY.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_pronouns).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypePRONOUNS.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_drugs).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeDRUGS.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        } else if (UIHelper.getString(R.string.lab_languages).equals(title)) {
                            detailInfo = new ProfileDetailInfo(YoHooDataID.SDItemDictionaryTypeLANGUAGE.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType(), buffer.toString());
                            detailInfos.add(detailInfo);
                        }
                    }
                }
                // The list is serialized to JSON and sent; when no row has a selection the user
                // gets a toast and no request is made.
                if (detailInfos.size() > 0) {
                    final String detailJson = new Gson().toJson(detailInfos);
                    mPresenter.updateDetailsInfos(detailJson, true);
                } else {
                    UIHelper.showToast(R.string.not_submit_content);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object returnObject) {
        // Both the success flag and code 200 are required; otherwise the result's message or the
        // network failure text is shown.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] mainTabTypes = {MainTabType.Card, MainTabType.Me};
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.log("更新用户字典信息成功.");
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * The empty body does not call super, so the system back key is ignored here.
     */
    @Override
    public void onBackPressed() {
    }
}
