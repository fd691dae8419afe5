/*
 * Exposes the library's gold-inadequate dialog under the router path "/app/GoldInadequateDialog".
 * It only overrides getGenderParams with the gender dictionary id and the detail type.
 */
package com.jalritec.pure.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

@Route(path = "/app/GoldInadequateDialog")
public class GoldInadequateDialog extends com.zentafen.interact.view.GoldInadequateDialog {

    @Override
    protected int[] getGenderParams() {
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }
}
