/*
 * Plain holder bundling, for one user, the like, say-hi, recent-activity and online states, the
 * AppUserInfo base record, extra introduction data, and lists of albums, profile details and
 * contact entries. It declares no constructor and has no Parcel support, so every field starts as
 * false, zero or null until a setter fills it.
 */
package com.jalritec.pure.entity;

import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.ProfileContactInfo;

import java.util.ArrayList;

public class UserDetailInfo {
    private boolean likeFlag;//true 已经点击喜欢  false 未点击喜欢
    private boolean sayHi;//true sayhi ,false 未sayhi
    private boolean recentlyActiveFlag;//true 最近活跃 false 不是最近活跃
    private int onlineStatus;//1 在线 其他不在线
    private AppUserInfo baseInfo;
    /**
     * Lists are stored and returned by reference, not copied, so a caller editing a returned list
     * changes this object's data.
     */
    private ArrayList<AlbumInfo> albumInfos;
    /**
     * ExtraIntroduceInfo and ProfileDetailInfo are same-package types, resolved without imports.
     */
    private ExtraIntroduceInfo extraIntroduceInfo;
    private ArrayList<ProfileDetailInfo> profileDetailInfos;
    private ArrayList<ProfileContactInfo> contactDetailList;//联系方式数据

    /**
     * Returns null when setContactDetailList was never called, so callers should check before
     * iterating.
     */
    public ArrayList<ProfileContactInfo> getContactDetailList() {
        return contactDetailList;
    }

    public void setContactDetailList(ArrayList<ProfileContactInfo> contactDetailList) {
        this.contactDetailList = contactDetailList;
    }

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public AppUserInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(AppUserInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public ExtraIntroduceInfo getExtraIntroduceInfo() {
        return extraIntroduceInfo;
    }

    public void setExtraIntroduceInfo(ExtraIntroduceInfo extraIntroduceInfo) {
        this.extraIntroduceInfo = extraIntroduceInfo;
    }

    public ArrayList<ProfileDetailInfo> getProfileDetailInfos() {
        return profileDetailInfos;
    }

    public void setProfileDetailInfos(ArrayList<ProfileDetailInfo> profileDetailInfos) {
        this.profileDetailInfos = profileDetailInfos;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isRecentlyActiveFlag() {
        return recentlyActiveFlag;
    }

    public void setRecentlyActiveFlag(boolean recentlyActiveFlag) {
        this.recentlyActiveFlag = recentlyActiveFlag;
    }
}
