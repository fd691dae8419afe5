/*
 * Shows a confirm_gender message built from the "gender" argument; cancel just closes the dialog,
 * and confirm calls the listener's onConfirmClick.
 */
package com.zentafen.sign.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.sign.R;

/**
 * Asks to confirm the chosen gender (argument "gender", its label), which cannot be changed later.
 */
public class ConfirmGenderDialog extends DialogFragment {
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, and the positive button calls
        // onClickListener without a null check, so both must be set before the dialog is shown.
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.confirm_gender, requireArguments().getString("gender")))
                .setNegativeButton(R.string.lab_cancel, null)
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> onClickListener.onConfirmClick())
                .create();
    }

    public interface OnClickListener {
        void onConfirmClick();
    }
}
