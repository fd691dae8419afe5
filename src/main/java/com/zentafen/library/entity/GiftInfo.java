package com.zentafen.library.entity;

/**
 * A gift as the server lists it; the sender is filled in before it is given or asked for.
 */
public class GiftInfo {
    private boolean vipExclusiveFlag;
    private BaseUserInfo sendUser;

    public boolean isVipExclusiveFlag() {
        return vipExclusiveFlag;
    }

    public void setSendUser(BaseUserInfo sendUser) {
        this.sendUser = sendUser;
    }
}
