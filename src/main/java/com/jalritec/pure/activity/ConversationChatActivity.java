/*
 * Adapts the parent chat screen with two values: this app's gender dictionary id paired with the
 * detail type, and a play-event index of 0 named Message_upgrade_success.
 */
package com.jalritec.pure.activity;

import com.zentafen.library.entity.PlayEventNameIndex;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

public class ConversationChatActivity extends com.zentafen.message.activity.ConversationChatActivity {


    @Override
    protected int[] getGenderParams() {
        return new int []{YoHooDataID.SDItemDictionaryTypeGENDER.getId(),YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(0,"Message_upgrade_success");
    }
}
