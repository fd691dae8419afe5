/*
 * Holds the text, text colour and background of two dialog buttons; the suffix 1 or 2 picks the
 * button. Since it is Serializable, it can be carried whole in an Intent or Bundle extra.
 */
package com.zentafen.library.entity;

import java.io.Serializable;

/**
 * The two buttons of the user menu dialog: text, colour resource and background drawable each.
 */
public class UserRelatedInfo implements Serializable {
    /**
     * The ints stay 0 and the texts null until their setters run; a screen that sets only button 1
     * leaves button 2 at those defaults.
     */
    private int butTxtColor1;
    private String butTxt1;
    private int butBgResId1;
    private int butTxtColor2;
    private String butTxt2;
    private int butBgResId2;

    /**
     * Every getter and setter simply reads or replaces one field, so the caller decides which
     * button's values are filled.
     */
    public int getButTxtColor1() {
        return butTxtColor1;
    }

    public void setButTxtColor1(int butTxtColor1) {
        this.butTxtColor1 = butTxtColor1;
    }

    public String getButTxt1() {
        return butTxt1;
    }

    public void setButTxt1(String butTxt1) {
        this.butTxt1 = butTxt1;
    }

    public int getButBgResId1() {
        return butBgResId1;
    }

    public void setButBgResId1(int butBgResId1) {
        this.butBgResId1 = butBgResId1;
    }

    public int getButTxtColor2() {
        return butTxtColor2;
    }

    public void setButTxtColor2(int butTxtColor2) {
        this.butTxtColor2 = butTxtColor2;
    }

    public String getButTxt2() {
        return butTxt2;
    }

    public void setButTxt2(String butTxt2) {
        this.butTxt2 = butTxt2;
    }

    public int getButBgResId2() {
        return butBgResId2;
    }

    public void setButBgResId2(int butBgResId2) {
        this.butBgResId2 = butBgResId2;
    }
}
