/*
 * Shows one yes/no/maybe radio row per bedroom item from the app data dictionary and sends the
 * checked answers to the server. initViews reads the caller's saved answers, keyed by item id.
 * initData then parses the dictionary and calls initBedroomViews for each entry, which preselects
 * the saved answer and tags the row's group with the item id. Tapping the header's right button
 * collects every row that has a checked button into a JSON list for the presenter.
 * findDataCallBack then refreshes the Me tab and closes the screen on success.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.entity.ProfileDetailInfo;
import com.jalritec.pure.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditBedroomActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private View rightView;
    private ViewGroup contentVg;
    /**
     * Saved answers passed in by the caller, keyed by dictionary item id; rows with no entry start
     * with nothing checked.
     */
    private SparseArray<ProfileDetailInfo> bedroomDetailInfos;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_bedroom);
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        // The launching intent must carry extras holding this array, and it has to be read before
        // initData, which looks rows up in it.
        bedroomDetailInfos = super.getIntent().getExtras().getSparseParcelableArray("bedroomDetailInfos");
        contentVg = super.findViewById(R.id.activity_edit_bedroom_content_view);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        headerTv.setText(R.string.lab_my_bedroom);
        initData();
    }

    private void initData() {
        int bedroomTypeId = YoHooTypeID.SDItemTYPE_BEDROOM.getType();
        int dataId = YoHooDataID.SDItemDictionaryTypeMYBEDROOM.getId();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        // Looks up the bedroom dictionary entry by its data id and bedroom type; its value is the
        // JSON list parsed below.
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId, bedroomTypeId);
        // The dictionary value is a JSON array of arrays: [name, id, optional business value]. For
        // example, ["Name","3"] gives name "Name", id "3", and a null business value.
        List<List<String>> bedroomInfos = new Gson().fromJson(keyValue.getValue(), type);
        for (int i = 0; i < bedroomInfos.size(); i++) {
            List<String> bedroomInfo = bedroomInfos.get(i);
            String infoId = bedroomInfo.get(1);
            String infoName = bedroomInfo.get(0);
            // Only entries with a third element carry a business value; shorter ones pass null.
            String businessValue = bedroomInfo.size() > 2 ? bedroomInfo.get(2) : null;
            MutableArray mutableArray = new MutableArray(infoId, infoName, businessValue);
            initBedroomViews(mutableArray);
        }
    }

    private void initBedroomViews(MutableArray bedroomInfo) {
        // The id string must be a decimal integer because it is parsed to find the saved answer;
        // an id with no saved entry gives null.
        ProfileDetailInfo detailInfo = bedroomDetailInfos.get(Integer.parseInt(bedroomInfo.getId()));
        View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.other_radio_item,null,false);
        RadioGroup bedroomRg = itemView.findViewById(R.id.other_radio_item_bedroom_rg);
        RadioButton maybeRb = itemView.findViewById(R.id.other_radio_item_maybe_rb);
        TextView titleTv = itemView.findViewById(R.id.other_radio_item_title_tv);
        RadioButton yesRb = itemView.findViewById(R.id.other_radio_item_yes_rb);
        RadioButton noRb = itemView.findViewById(R.id.other_radio_item_no_rb);
        // Saved values map to buttons as 0 for yes, 1 for no and 2 for maybe; any other value
        // leaves the row unchecked.
        if (detailInfo != null) {
            if ("0".equals(detailInfo.getValue())) {
                yesRb.setChecked(true);
            } else if ("1".equals(detailInfo.getValue())) {
                noRb.setChecked(true);
            } else if ("2".equals(detailInfo.getValue())) {
                maybeRb.setChecked(true);
            }
        }
        titleTv.setText(bedroomInfo.getKey());
        // The item id is stored on the group so the save step can rebuild it without re-reading
        // the dictionary.
        bedroomRg.setTag(bedroomInfo.getId());
        contentVg.addView(itemView);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_right_operate_view) {
            // Rows are read back in display order, and each row's id and answer come from tags
            // rather than from the dictionary.
            int count = contentVg.getChildCount();
            List<ProfileDetailInfo> detailInfos = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                View childView = contentVg.getChildAt(i);
                RadioGroup bedroomRg = childView.findViewById(R.id.other_radio_item_bedroom_rg);
                int checkedRbId = bedroomRg.getCheckedRadioButtonId();
                // A result of -1 means nothing is checked in this row, so the item is left out of
                // the update rather than sent empty.
                if (checkedRbId != -1) {
                    View childRbView = bedroomRg.findViewById(checkedRbId);
                    int infoType = YoHooTypeID.SDItemTYPE_BEDROOM.getType();
                    String infoId = bedroomRg.getTag().toString();
                    // The answer comes from the checked button's tag, so a saved answer only
                    // reappears checked next time if these tags hold the same 0/1/2 codes read in
                    // initBedroomViews.
                    String infoValue = childRbView.getTag().toString();
                    ProfileDetailInfo detailInfo = new ProfileDetailInfo(Integer.parseInt(infoId), infoType, infoValue);
                    detailInfos.add(detailInfo);
                }
            }
            // Serialized as a JSON array of ProfileDetailInfo objects, which is empty when no row
            // is checked.
            String info = new Gson().toJson(detailInfos);
            mPresenter.updateDetailsInfos(info, true);
        }
    }


    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs both the success flag and code 200. Anything else keeps the screen open
        // and shows the server message or the network-failure text.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] mainTabTypes = {MainTabType.Me};
            // Posting the Me tab type lets listeners refresh that tab with the new details before
            // this screen closes.
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

}
