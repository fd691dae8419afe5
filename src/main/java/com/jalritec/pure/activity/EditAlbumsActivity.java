/*
 * Registers the album editor under its app route and fills in two of the parent's hooks: the
 * gender dictionary id paired with the detail type, and the small default picture used as the
 * placeholder image.
 */
package com.jalritec.pure.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalritec.pure.R;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

@Route(path = "/app/EditAlbumsActivity")
public class EditAlbumsActivity extends com.zentafen.main.activity.EditAlbumsActivity {


    @Override
    protected int[] getGenderParams() {
        return new int []{YoHooDataID.SDItemDictionaryTypeGENDER.getId(),YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }

    @Override
    protected int placeHolderImgResId() {
        return R.mipmap.app_default_small_pic;
    }
}
