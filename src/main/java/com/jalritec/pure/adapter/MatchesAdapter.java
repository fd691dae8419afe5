/*
 * Matches list adapter that leaves the base behaviour unchanged apart from supplying the gender
 * dictionary id and detail type pair.
 */
package com.jalritec.pure.adapter;

import android.content.Context;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class MatchesAdapter extends com.zentafen.message.adapter.MatchesAdapter {

    public MatchesAdapter(Context mContext) {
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
