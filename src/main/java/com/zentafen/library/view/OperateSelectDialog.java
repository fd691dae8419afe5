/*
 * Shows a two-item list and passes a tap to the listener as block or report.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * The options of a user: block or report.
 */
public class OperateSelectDialog extends DialogFragment {
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.lab_block), getString(R.string.lab_report)};
        // AlertDialog closes itself after an item tap, so neither callback has to dismiss it. The
        // listener must be set before the dialog shows.
        return new AlertDialog.Builder(requireContext()).setItems(items, (dialog, which) -> {
            // which is the index in items, so 0 means block and any other index means report.
            if (which == 0) {
                operateListener.onBlock();
            } else {
                operateListener.onReport();
            }
        }).create();
    }

    public interface OperateListener {
        void onBlock();

        void onReport();
    }
}
