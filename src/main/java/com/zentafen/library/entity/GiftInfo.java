package com.zentafen.library.entity;

/**
 * A gift as the server lists it; the sender is filled in before it is given or asked for.
 */
public class GiftInfo {
    private boolean vipExclusiveFlag;
    private BaseUserInfo sendUser;
    private int giftId;
    private String giftName;
    private String giftIcon;
    private int coins;

    public boolean isVipExclusiveFlag() {
        return vipExclusiveFlag;
    }

    public void setSendUser(BaseUserInfo sendUser) {
        this.sendUser = sendUser;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public int getCoins() {
        return coins;
    }
}
