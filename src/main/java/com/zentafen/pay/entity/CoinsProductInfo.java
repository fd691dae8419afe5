/*
 * Holds one coin product offer as a mutable bean: coin amount and bonus coins, price and discount
 * kept as display strings, an icon name, a product id and a sort weight. Its natural ordering is
 * by that weight, highest first, so sorting a list of offers puts the largest sort value at the
 * front.
 */
package com.zentafen.pay.entity;

public class CoinsProductInfo implements Comparable<CoinsProductInfo> {

    private int coins;//金币
    private String discountPercentage;
    private String iconName;
    private String productId;//产品ID
    private String productPrice;//产品价格
    private int sort;//排序
    private int awardCoins;//赠送金币

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getAwardCoins() {
        return awardCoins;
    }

    public void setAwardCoins(int awardCoins) {
        this.awardCoins = awardCoins;
    }

    @Override
    public int compareTo(CoinsProductInfo coinsProductInfo) {
        // Subtracts this weight from the other's to get descending order: with this.sort 5 and
        // other 3 the result is 3 - 5 = -2, so this offer sorts before the other.
        return coinsProductInfo.getSort() - this.sort;
    }
}
