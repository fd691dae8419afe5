/*
 * Room user adapter that passes context, room id and video quality unchanged to its base class and
 * only supplies the gender dictionary id and detail type pair.
 */
package com.jalritec.pure.adapter;

import android.content.Context;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class RoomUserAdapter extends com.zentafen.room.adapter.RoomUserAdapter {

    public RoomUserAdapter(Context mContext, String mRoomId, int mVideoQuality) {
        super(mContext, mRoomId, mVideoQuality);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType(),
        };
    }

}
