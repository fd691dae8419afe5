/*
 * Shows the interest options from the dictionary as selectable labels, preselects those whose ids
 * appear in the saved interests value, and submits the selected ids as one ProfileDetailInfo.
 * initViews reads the extras first, then initData fills the LabelsView. A click on the header's
 * right view goes to onDelayClick, which calls the presenter, and findDataCallBack finishes the
 * screen when the request succeeds. When the isPerfect extra is true, the title is centred, the
 * back button flag is cleared, back presses are ignored and a successful save also posts the Card
 * tab.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 展示兴趣标签
 */
public class EditInterestsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private LabelsView labelView;

    private View rightView;

    /**
     * Read from the "isPerfect" extra, defaulting to false.
     */
    private boolean isPerfect;

    /**
     * May be null, in which case nothing is preselected.
     */
    private ProfileDetailInfo interestsInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_interests);
        return  true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        isPerfect =  super.getIntent().getBooleanExtra("isPerfect", false);
        interestsInfo = super.getIntent().getParcelableExtra("interestsInfo");
        labelView = super.findViewById(R.id.activity_edit_interests_label_view);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);
        // The cast requires the title's parent to be a Toolbar.
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
        if(isPerfect){
            layoutParams.gravity = Gravity.CENTER;
        }
        super.isShowBackBut = !isPerfect;
        titleView.setText(R.string.lab_my_interests);
        titleView.setLayoutParams(layoutParams);
        initData();
    }

    private void initData() {
        List<Integer> defaultSelects = new ArrayList<>();
        List<MutableArray> dataSource = new ArrayList<>();
        int typeID = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        int dataID = YoHooDataID.SDItemDictionaryTypeINTERESTS.getId();
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID, typeID);
        // Each inner list holds the display key at index 0 and the id at index 1, with an optional
        // English key at index 2.
        List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), type);
        String valueStr = interestsInfo == null ? null : interestsInfo.getValue();
        for(int i = 0; i < datas.size(); i++){
            List<String> item = datas.get(i);
            String dataId = item.get(1);
            String key = item.get(0);
            String keyEn = item.size() > 2 ? item.get(2) : null;
            dataSource.add(new MutableArray(dataId, key, keyEn));
            // Collects the positions, not the ids, of options whose id appears in the saved value:
            // saved "2,7" selects the labels whose ids are "2" and "7".
            if(!StringUtils.isEmpty(valueStr)){
                String[] values = valueStr.split(",");
                for(String itemId : values){
                    if(dataId.equals(itemId)){
                        defaultSelects.add(i);
                    }
                }
            }
        }
        labelView.setLabels(dataSource, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                return data.getKey();
            }
        });
        // Must follow setLabels, because the indexes refer to positions among the labels just set.
        labelView.setSelects(defaultSelects);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.header_layout_right_operate_view){
            List<MutableArray> byLabelDatas = labelView.getSelectLabelDatas();
            // An empty selection only shows a toast and sends no request.
            if(byLabelDatas != null && byLabelDatas.size() > 0){
                StringBuffer sb = new StringBuffer();
                for (MutableArray item: byLabelDatas) {
                    // Ids are joined with "," and no spaces (e.g. "4,9"), the same form initData
                    // splits.
                    sb.append(StringUtils.isEmpty(sb.toString()) ? item.getId() : ("," + item.getId()));
                }
                int typeID = YoHooTypeID.SDItemTYPE_DETAIL.getType();
                int dataID = YoHooDataID.SDItemDictionaryTypeINTERESTS.getId();
                ProfileDetailInfo profileDetailInfo = new ProfileDetailInfo(dataID, typeID, sb.toString());
                mPresenter.updateDetailsInfo(profileDetailInfo, true);
            }else {
                UIHelper.showToast(R.string.not_submit_content);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object response) {
        if(result.isSuccess() && result.getCode() == 200){
            MainTabType[] mainTabTypes = getMainTabTypes();
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        }else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Gives [Card, Me] in isPerfect mode and [Me] otherwise.
     */
    private MainTabType[] getMainTabTypes(){
        List<MainTabType> mainTabTypes = new ArrayList<>();
        if(isPerfect){
            mainTabTypes.add(MainTabType.Card);
        }

        mainTabTypes.add(MainTabType.Me);
        return mainTabTypes.toArray(new MainTabType[0]);
    }

    @Override
    public void onBackPressed() {
        // In isPerfect mode the back press does nothing, so this screen is not closed by the back
        // key.
        if(isPerfect){
            return;
        }
        super.onBackPressed();
    }
}
