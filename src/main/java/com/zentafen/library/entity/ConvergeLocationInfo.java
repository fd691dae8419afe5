package com.zentafen.library.entity;

/**
 * The two users whose places one map shows: the signed-in user and the user looked at.
 */
public class ConvergeLocationInfo {
    private final BaseUserInfo myUser;
    private final BaseUserInfo objUser;

    public ConvergeLocationInfo(BaseUserInfo myUser, BaseUserInfo objUser) {
        this.myUser = myUser;
        this.objUser = objUser;
    }

    public BaseUserInfo getMyUser() {
        return myUser;
    }

    public BaseUserInfo getObjUser() {
        return objUser;
    }
}
