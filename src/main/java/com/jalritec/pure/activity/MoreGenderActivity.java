/*
 * Shows the extra-gender dictionary entries as a multi-select label list, pre-selects those whose
 * ids arrive in the "moreGenders" intent extra, and hands the chosen ids back to the caller as a
 * result. initViews reads the extra and fills the LabelsView through initData. Leaving by the
 * system back key or by the toolbar back listener runs onBackPressed, which joins the selected ids
 * into the same comma-separated form and sets RESULT_OK. The value going in and the value coming
 * out share one format, so a caller can pass the last result straight back.
 */
package com.jalritec.pure.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.utils.StringUtils;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MoreGenderActivity extends BaseActivity implements BaseActivity.OnBackListener {
    /**
     * Holds the labels built in initData; onBackPressed reads its selection, so it must be set
     * before any back press.
     */
    private LabelsView labelsView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_more_gender);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置系统栏为主题色
        setSystemBarTint();
    }

    @Override
    protected void initViews() {
        // Comma-separated ids of earlier choices, e.g. "3,7"; it may be null or empty when nothing
        // was chosen.
        final String moreGenders = super.getIntent().getStringExtra("moreGenders");
        labelsView = super.findViewById(R.id.activity_more_gender_label_view);
        initData(moreGenders);
    }

    @SuppressWarnings("unchecked")
    private void initData(String moreGenders) {
        // The dictionary entry is looked up by a pair of data id and type id.
        final int[] moreGenderParams = {YoHooDataID.SDItemDictionaryTypeMOREGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(moreGenderParams);
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        // The stored value is JSON for a list of rows, each row being [display key, id] with an
        // optional third gender field.
        List<List<String>> keyValues = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        List<Integer> choiceIndices = new ArrayList<>();
        for (int j = 0; j < keyValues.size(); j++) {
            List<String> values = keyValues.get(j);
            String id = values.get(1);
            String key = values.get(0);
            String keyGender = (values.size() > 2 ? values.get(2) : null);
            mutableArrays.add(new MutableArray(id, key, keyGender));
            // For each row the whole extra is split again, and every match adds that row's
            // position. With "3,7" and row ids "1","3","7" the selection becomes [1, 2]; an id
            // repeated in the extra adds the same position twice.
            if (!StringUtils.isEmpty(moreGenders)) {
                String[] moreGenderArray = moreGenders.split(",");
                for (String str: moreGenderArray) {
                    if (id.equals(str)) {
                        choiceIndices.add(j);
                    }
                }
            }
        }
        //根据数据设置标签
        labelsView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                return data.getKey();
            }
        });
        // Selection is applied after setLabels, because the indices refer to the label list just
        // set.
        labelsView.setSelects(choiceIndices);
    }

    @Override
    protected void initListener() {
        // Routes the base class back callback to backOperate, which reuses onBackPressed so both
        // exits return a result.
        onBackListener = this;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        changeBackIconColor();
    }

    /**
     * Tints the toolbar back arrow with the primary color; SRC_ATOP keeps the icon's shape and
     * alpha while replacing its color. A null drawable is still passed on, which clears the icon.
     */
    protected void changeBackIconColor() {
        Toolbar toolbar = super.findViewById(R.id.activity_header_tool_view);
        if (toolbar != null) {
            Drawable backDrawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_back_left);
            if (backDrawable != null) {
                backDrawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setNavigationIcon(backDrawable);
        }
    }

    @Override
    protected void onDelayClick(View view) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBackPressed() {
        //设置选中的值
        List<MutableArray> selectMutableArrays = labelsView.getSelectLabelDatas();
        // Ids are joined with "," and no space, the first without a leading comma: selecting "3"
        // and "7" yields "3,7", and no selection yields an empty string.
        StringBuffer moreGenderBuffer = new StringBuffer();
        if (selectMutableArrays != null) {
            for (MutableArray mutableArray: selectMutableArrays) {
                moreGenderBuffer.append((StringUtils.isEmpty(moreGenderBuffer.toString()) ? mutableArray.getId() : "," + mutableArray.getId()));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("moreGenders", moreGenderBuffer.toString());
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        super.setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void backOperate() {
        onBackPressed();
    }
}
