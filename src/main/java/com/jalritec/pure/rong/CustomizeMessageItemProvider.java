/*
 * Registers, via ProviderTag, a message item provider for CustomizeMessage that inherits all
 * behaviour from the library provider and only supplies its gender parameters. These are a
 * two-element array: the gender dictionary id followed by the detail type.
 */
package com.jalritec.pure.rong;

import com.zentafen.library.rong.CustomizeMessage;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends com.zentafen.library.rong.CustomizeMessageItemProvider {
    @Override
    protected int[] getGenderParams() {
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }
}
