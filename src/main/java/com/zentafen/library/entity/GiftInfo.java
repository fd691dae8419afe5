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

    /**
     * Keeps the sender's public profile only: the signed-in user's record also holds its tokens.
     */
    public void setSendUser(BaseUserInfo sendUser) {
        this.sendUser = new BaseUserInfo();
        this.sendUser.setUserId(sendUser.getUserId());
        this.sendUser.setNickName(sendUser.getNickName());
        this.sendUser.setAvatar(sendUser.getAvatar());
        this.sendUser.setGender(sendUser.getGender());
        this.sendUser.setVipFlag(sendUser.isVipFlag());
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
