/*
 * Gives the inherited mutual-match screen its gender lookup pair: the gender dictionary id first,
 * then the detail type id.
 */
package com.jalritec.pure.activity;

import com.zentafen.main.activity.MutualMatchActivity;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class LikeEachOtherActivity extends MutualMatchActivity {
    @Override
    protected int[] getGenderParams() {
        int[] genderParams = new int[2];
        genderParams[0] = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
        genderParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        return genderParams;
    }
}
