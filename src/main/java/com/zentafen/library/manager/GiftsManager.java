package com.zentafen.library.manager;

import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;

/**
 * Keeps the gift list the server last sent, so the gifts dialog opens without asking again.
 */
public class GiftsManager {
    private static final GiftsManager instance = new GiftsManager();
    private PageDates<GiftInfo> pageDateGifts;

    public static GiftsManager Instance() {
        return instance;
    }

    public PageDates<GiftInfo> getPageDateGifts() {
        return pageDateGifts;
    }

    public void setPageDateGifts(PageDates<GiftInfo> pageDateGifts) {
        this.pageDateGifts = pageDateGifts;
    }
}
