package com.zentafen.library.view;

import androidx.fragment.app.DialogFragment;

import com.zentafen.library.entity.MutableArray;

import java.util.List;

/**
 * Picks one or more of "allData". Placeholder so that its callers compile; the Me-tab issue
 * writes the dialog.
 */
public class DataSelectDialog extends DialogFragment {
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void getValue(List<MutableArray> selected);
    }
}
