/*
 * Specializes the parent basic-info editor by giving it this app's gender dictionary id paired
 * with the detail type.
 */
package com.jalritec.pure.activity;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class EditBasicActivity extends com.zentafen.main.activity.EditBasicActivity {

    @Override
    protected int[] getGenderParams() {
        return new int []{YoHooDataID.SDItemDictionaryTypeGENDER.getId(),YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }

}
