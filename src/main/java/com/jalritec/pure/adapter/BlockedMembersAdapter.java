/*
 * Blocked-members list adapter that keeps the base behaviour and only supplies the gender
 * dictionary id and detail type pair used by the base class.
 */
package com.jalritec.pure.adapter;

import android.content.Context;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class BlockedMembersAdapter extends com.zentafen.main.adapter.BlockedMembersAdapter {

    public BlockedMembersAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType(),
        };
    }
}
