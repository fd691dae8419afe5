/*
 * Registers the video call screen under its route and gives the inherited fragment the gender
 * dictionary id and detail type pair that SearchFragment also uses for gender.
 */
package com.jalritec.pure.fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

@Route(path = "/app/VideoCallFragment")
public class VideoCallFragment extends com.zentafen.message.fragment.VideoCallFragment {

    @Override
    protected int[] getGenderParams() {
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }
}
