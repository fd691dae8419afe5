package com.zentafen.library.rong;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Draws the app's {@link CustomizeMessage}s in a conversation; the app names its gender
 * dictionary for the default avatars.
 */
public abstract class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    /**
     * {dictionary id, type id} of the gender dictionary.
     */
    protected abstract int[] getGenderParams();
}
