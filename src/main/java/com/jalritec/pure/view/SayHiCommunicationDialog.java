/*
 * Reuses the library's say-hi dialog and only supplies its gender parameters, in the same
 * id-then-type order.
 */
package com.jalritec.pure.view;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class SayHiCommunicationDialog extends com.zentafen.interact.view.SayHiCommunicationDialog {
    @Override
    protected int[] getGenderParams() {
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }
}
