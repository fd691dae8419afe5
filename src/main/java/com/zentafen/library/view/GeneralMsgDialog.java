package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * A message with an OK button; the text comes in the argument "descMsg".
 */
public class GeneralMsgDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("descMsg"))
                .setPositiveButton(R.string.lab_confirm, null).create();
    }
}
