/*
 * Reuses the shared recommended-users screen under this app's route, supplying only the gender
 * dictionary lookup pair.
 */
package com.jalritec.pure.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

@Route(path = "/app/RecommendUsersActivity")
public class RecommendUsersActivity extends com.zentafen.main.activity.RecommendUsersActivity {

    /**
     * Returns the gender data id with the detail type id, in the pair form used for the app's
     * dictionary lookups.
     */
    @Override
    protected int[] getGenderParams() {
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }
}
