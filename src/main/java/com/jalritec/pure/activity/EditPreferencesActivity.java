/*
 * Lets the user edit three match preferences, shown as rows: who to show, an age range, and who
 * may contact them. initViews loads the stored PreferenceInfo, builds one UserProperty per row and
 * inflates the rows. Each row is filled from its saved comma-joined ids through
 * showSavedSelection. Each row's value TextView keeps its current selection as a list of
 * MutableArray items in its tag, written by showSavedSelection or by the confirm listener of the
 * dialog that selectData or selectCombinationData opens. Tapping the header's right view reads
 * those tags into a new PreferenceInfo and sends it to UserPresenter; a successful callback stores
 * it and closes the screen.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.library.view.SectionSelectDialog;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.entity.PreferenceInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/app/EditPreferencesActivity")
public class EditPreferencesActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    /**
     * Holds the inflated rows; initExtraData and onDelayClick both expect the row layouts at even
     * child positions (0, 2, 4).
     */
    private LinearLayout contentVg;
    private View rightView;
    /**
     * Row definitions in display order, built by findUserProperties only after preferenceInfo has
     * been set.
     */
    private List<UserProperty> userProperties;

    /**
     * The stored preferences, or an empty PreferenceInfo when the user has none; it is read only
     * while building the rows.
     */
    private PreferenceInfo preferenceInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_preferences);
        return true;
    }

    @Override
    protected void initViews() {
        // The cast requires the stored user info to be an AppUserInfo.
        AppUserInfo basicInfo = (AppUserInfo) AppUserManager.Instance().getUserInfo();
        preferenceInfo = basicInfo.getPreference();
        if (preferenceInfo == null) {
            preferenceInfo = new PreferenceInfo();
        }
        contentVg = super.findViewById(R.id.activity_edit_preferences_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        // Must run after preferenceInfo is assigned above, because findUserProperties reads its
        // gender, age-range and contact values.
        userProperties = findUserProperties();

        contentTv.setText(R.string.lab_preferences_title);
        initExtraData();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            int childCount = contentVg.getChildCount();
            // A fresh object: a field is set only for rows whose tag holds at least one item, so a
            // row left empty does not carry over the old stored value.
            PreferenceInfo preferenceInfo = new PreferenceInfo();
            for (int i = 0; i < childCount; ) {
                LinearLayout childView = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv = childView.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = childView.findViewById(R.id.edit_user_item_title_tv);
                // The step of two matches the even row positions built in initExtraData, and i is
                // advanced before the skip below so continue cannot loop forever.
                i = i + 2;
                // The tag holds the selected items set by showSavedSelection or by a dialog's confirm
                // listener. An untouched, empty-valued row has no tag and is skipped.
                ArrayList<MutableArray> data = (ArrayList<MutableArray>) valueTv.getTag();
                if (data == null || data.size() <= 0) {
                    continue;
                }
                StringBuffer valueBuffer = new StringBuffer();
                for (MutableArray item : data) {
                    // Ids are joined with "," and no spaces, e.g. ids 1 and 3 become "1,3". This
                    // is the format showSavedSelection splits when the screen reopens.
                    valueBuffer.append(StringUtils.isEmpty(valueBuffer.toString()) ? item.getId() : ("," + item.getId()));
                }
                // Rows are told apart by their shown title, compared with the same string
                // resources findUserProperties uses; a title matching none of them is ignored.
                String title = titleTv.getText().toString();
                if (UIHelper.getString(R.string.lab_show_me).equals(title)) {
                    preferenceInfo.setGender(valueBuffer.toString());
                } else if (UIHelper.getString(R.string.lab_age_range).equals(title)) {
                    preferenceInfo.setAgeRange(valueBuffer.toString());
                } else if (UIHelper.getString(R.string.lab_allow_contact).equals(title)) {
                    preferenceInfo.setContactsGender(valueBuffer.toString());
                }
            }
            mPresenter.updatePreference(preferenceInfo, true);
        }
    }

    /**
     * 初始化额外数据
     */
    private void initExtraData() {
        // One row per property, in the order findUserProperties returns.
        for (int index = 0; index < userProperties.size(); index++) {
            UserProperty property = userProperties.get(index);
            // With attachToRoot true, inflate returns contentVg, so the new row is fetched by
            // position; index * 2 relies on each item adding two children, the layout onDelayClick
            // walks in steps of two.
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            LinearLayout childView = (LinearLayout) contentVg.getChildAt(index * 2);

            TextView titleTv = childView.findViewById(R.id.edit_user_item_title_tv);
            TextView valueTv = childView.findViewById(R.id.edit_user_item_value_tv);

            View editView = childView.findViewById(R.id.edit_user_item_edit_view);
            // Only the contact row, the one not excluded here, gets the VIP icon beside its title.
            if (property.getTitleResId() != R.string.lab_show_me && property.getTitleResId() != R.string.lab_age_range) {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_small, 0);
            }
            int[] dataParams = new int[2];
            dataParams[0] = property.getDataID();
            dataParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();

            // Fills text and tag from the saved ids before any dialog opens, so the dialogs can
            // preselect them.
            showSavedSelection(property.getValue(), dataParams, valueTv);
            titleTv.setText(property.getTitleResId());
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The age row opens the range picker with its dictionary fixed to the age id,
                    // the same id findUserProperties gives that row.
                    if (property.getTitleResId() == R.string.lab_age_range) {
                        int[] ageDataParams = new int[2];
                        ageDataParams[0] = YoHooDataID.SDItemDictionaryTypeAGE.getId();
                        ageDataParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();
                        selectCombinationData(valueTv, ageDataParams, R.string.lab_age_range, true, 5, false);
                    } else if (!AppUserManager.Instance().isVipFlag() && (property.getTitleResId() == R.string.lab_allow_contact)) {
                        UIHelper.startPlayActivity("Edit_preferences_upgrade_success", 0);
                    } else {
                        int[] genderParams = new int[2];
                        genderParams[0] = property.getDataID();
                        genderParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();
                        selectData(valueTv, property.getTitleResId(), genderParams, property.isMultiple(), false);
                    }
                }
            });
        }
    }

    /**
     * 加载数据
     *
     * @param view            确认数据显示TextView
     * @param titleResId      标题id
     * @param dataParams      dataID(类型ID)
     * @param multiple        是否支持多选
     * @param isResetSelected 是否重置数据
     */
    private void selectData(final TextView view, int titleResId, int[] dataParams, boolean multiple, boolean isResetSelected) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataParams);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();

        List<List<String>> objects = gson.fromJson(keyValue.getValue(), type);
        Map<String, MutableArray> dataMap = new LinkedHashMap<String, MutableArray>();
        for (int index = 0; index < objects.size(); index++) {
            List<String> item = objects.get(index);
            MutableArray array = new MutableArray(item.get(1), item.get(0), item.size() > 2 ? item.get(2) : null);
            dataMap.put(item.get(0), array);
        }
        DataSelectDialog dialog = new DataSelectDialog();
        ArrayList<MutableArray> sourceData = new ArrayList<>(dataMap.values());
        // Null when the row had no saved value and nothing has been picked yet; it is passed as
        // the dialog's preselection.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) view.getTag();
        dialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> data) {
                StringBuffer valueBuffer = new StringBuffer();
                for (MutableArray item : data) {
                    valueBuffer.append(StringUtils.isEmpty(valueBuffer.toString()) ? item.getKey() : (", " + item.getKey()));
                }
                view.setText(valueBuffer.toString());
                // The tag, not the shown text, is what onDelayClick saves.
                view.setTag(data);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isResetSelected);
        bundle.putBoolean("isMultiple", multiple);
        bundle.putParcelableArrayList("allData", sourceData);
        bundle.putParcelableArrayList("selectData", selectData);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        dialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "dataSelectDialog");
        // commitAllowingStateLoss adds the dialog even after the activity state was saved, in
        // which case the dialog may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 加载数据范围(只有开始与结束)
     *
     * @param view            确认数据显示TextView
     * @param dataParams      dataID(类型ID)
     * @param titleResId      标题
     * @param includeEnds     是否包含首尾数据
     * @param difference      区间差值
     * @param isResetSelected 是否重置数据
     */
    private void selectCombinationData(final TextView view, int[] dataParams, int titleResId, boolean includeEnds, int difference, boolean isResetSelected) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataParams);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();

        List<List<String>> objects = gson.fromJson(keyValue.getValue(), type);
        final Map<String, MutableArray> dataMap = new LinkedHashMap<String, MutableArray>();
        final ArrayList<String> keys = new ArrayList<>();
        for (int index = 0; index < objects.size(); index++) {
            List<String> item = objects.get(index);
            MutableArray array = new MutableArray(item.get(1), item.get(0), item.size() > 2 ? item.get(2) : null);
            dataMap.put(item.get(0), array);
            // Without includeEnds, the first and last dictionary entries are left out. For entries A,
            // B, C, D this gives keys B, C. The dialog's indices point into keys.
            if (index != 0 && index != objects.size() - 1) {
                keys.add(item.get(0));
            } else if (includeEnds) {
                keys.add(item.get(0));
            }
        }

        SectionSelectDialog dialog = new SectionSelectDialog();
        dialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int maxValue, int minValue) {
                StringBuffer valueBuffer = new StringBuffer();
                ArrayList<MutableArray> result = new ArrayList<>();
                // If either index is -198, the text becomes empty and the tag an empty list, which
                // onDelayClick skips, so no age range is saved.
                if (maxValue != -198 && minValue != -198) {
                    String max = keys.get(maxValue);
                    String min = keys.get(minValue);
                    MutableArray maxItem = dataMap.get(max);
                    MutableArray minItem = dataMap.get(min);
                    result.add(minItem);
                    result.add(maxItem);
                    for (MutableArray item : result) {
                        valueBuffer.append(StringUtils.isEmpty(valueBuffer.toString()) ? item.getKey() : (" - " + item.getKey()));
                    }
                }

                view.setText(valueBuffer.toString());
                view.setTag(result);
            }
        });
        Bundle bundle = new Bundle();
        int minIndex = 0;
        int maxIndex = 0;
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) view.getTag();
        // Preselection needs exactly two tagged items, otherwise both indices stay 0; indexOf
        // gives -1 for a key not in keys, such as an end entry dropped without includeEnds.
        if (selectData != null && selectData.size() == 2) {
            MutableArray minItem = selectData.get(0);
            MutableArray maxItem = selectData.get(1);
            minIndex = keys.indexOf(minItem.getKey());
            maxIndex = keys.indexOf(maxItem.getKey());
        }
        bundle.putInt("minValue", minIndex);
        bundle.putInt("maxValue", maxIndex);
        bundle.putBoolean("isReset", isResetSelected);
        bundle.putStringArrayList("data", keys);
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        dialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "sectionSelectDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 数据绑定
     *
     * @param value      结果数据
     * @param dataParams dataID(类型ID)
     * @param storeView  绑定view
     */
    private void showSavedSelection(String value, int[] dataParams, TextView storeView) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        String[] values = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataParams);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();

        List<List<String>> origins = gson.fromJson(keyValue.getValue(), type);

        List<MutableArray> selectedData = new ArrayList<MutableArray>();
        for (int index = 0; index < origins.size(); index++) {
            List<String> item = origins.get(index);
            MutableArray newItem = new MutableArray(item.get(1), item.get(0), item.size() > 2 ? item.get(2) : null);
            for (String key : values) {
                if (item.get(1).equals(key)) {
                    selectedData.add(newItem);
                }
            }
        }
        StringBuffer valueBuffer = new StringBuffer();
        for (MutableArray item : selectedData) {
            String split = ", ";
            // Age ranges show as "min - max" like the range picker's text; other rows use ", "
            // like the list picker.
            if (dataParams[0] == YoHooDataID.SDItemDictionaryTypeAGE.getId()) {
                split = " - ";
            }
            valueBuffer.append(StringUtils.isEmpty(valueBuffer.toString()) ? item.getKey() : (split + item.getKey()));
        }
        storeView.setText(valueBuffer.toString());
        storeView.setTag(selectedData);
    }

    /**
     * 查找最初数据
     *
     * @return 返回所有属性
     */
    private List<UserProperty> findUserProperties() {
        List<UserProperty> properties = new ArrayList<>();
        properties.add(new UserProperty(R.string.lab_show_me, YoHooDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getGender(), true));
        properties.add(new UserProperty(R.string.lab_age_range, YoHooDataID.SDItemDictionaryTypeAGE.getId(), preferenceInfo.getAgeRange(), true));
        properties.add(new UserProperty(R.string.lab_allow_contact, YoHooDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getContactsGender(), true));
        return properties;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Needs both the success flag and code 200; otherwise a toast shows and the screen stays
        // open.
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }
        MainTabType[] loads = new MainTabType[3];
        loads[0] = MainTabType.Card;
        loads[1] = MainTabType.Me;
        loads[2] = MainTabType.Search;

        BasicInfo basicInfo = (BasicInfo) AppUserManager.Instance().getBaseUserInfo();
        // Takes the returned data as the saved PreferenceInfo, sets it on the base user info, and
        // stores that back before posting the three tab types and closing.
        PreferenceInfo info = (PreferenceInfo) data;
        basicInfo.setPreference(info);
        AppUserManager.Instance().setUserInfo(basicInfo);
        EventBusManager.Instance().post(loads);
        UIHelper.showToast(R.string.lab_success);
        super.finish();
    }
}
