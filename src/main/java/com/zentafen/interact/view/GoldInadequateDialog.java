/*
 * Fills the prompt with the low-coins title and the buy-coins button. A click opens the coin shop
 * and then tells the optional listener.
 */
package com.zentafen.interact.view;

import com.zentafen.interact.R;
import com.zentafen.library.utils.UIHelper;

/**
 * Not enough coins: the button opens the coin shop.
 */
public abstract class GoldInadequateDialog extends CallPromptDialog {
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.lab_gold_inadequate);
    }

    @Override
    protected int getOperateText() {
        // Returns a string resource id, not text; the base class hands it to TextView.setText,
        // which resolves it.
        return R.string.call_buy_coins;
    }

    @Override
    protected void onOperate() {
        UIHelper.startBuyCoinsActivity();
        if (onClickListener != null) {
            onClickListener.onOperateClick();
        }
    }

    public interface OnClickListener {
        void onOperateClick();
    }
}
