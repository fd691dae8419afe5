/*
 * Holds one upgrade option whose values are fixed by the constructor: a month count with its
 * display text, and a tag, offer label and price kept as strings.
 */
package com.zentafen.pay.entity;

public class UpgradeInfo {

    private String tag;
    private String offer;
    private String price;
    private int month;
    private String monthTxt;

    /**
     * The argument order differs from the field order: month and monthTxt come first, then tag,
     * offer and price.
     */
    public UpgradeInfo(int month,String monthTxt, String tag, String offer, String price) {
        this.tag = tag;
        this.offer = offer;
        this.price = price;
        this.month = month;
        this.monthTxt = monthTxt;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthTxt() {
        return monthTxt;
    }

    public String getTag() {
        return tag;
    }

    public String getOffer() {
        return offer;
    }

    public String getPrice() {
        return price;
    }
}
