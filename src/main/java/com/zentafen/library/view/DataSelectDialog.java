/*
 * Builds an AlertDialog list from the fragment arguments, with one shared boolean array recording
 * which rows of allData are checked. The array is first filled by matching ids against selectData,
 * then changed by the click callbacks. It is read once by confirm when a button is pressed, which
 * turns it into the list of chosen rows for the listener.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.entity.MutableArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks one or more rows of "allData" (labels from getKey), starting from the rows of "selectData"
 * with the same ids; "isMultiple" allows several, "isReset" adds a button that confirms none.
 */
public class DataSelectDialog extends DialogFragment {
    /**
     * Not kept in the arguments, so it has to be set again on a fragment the system has recreated.
     */
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<MutableArray> allData = args.getParcelableArrayList("allData");
        // selectData may be absent, which leaves every row unchecked; allData must be present.
        ArrayList<MutableArray> selectData = args.getParcelableArrayList("selectData");
        String[] labels = new String[allData.size()];
        boolean[] checked = new boolean[allData.size()];
        // The first pre-checked row, used as the single-choice selection; -1 shows no row
        // selected.
        int checkedIndex = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = allData.get(i).getKey();
            for (MutableArray selected : selectData == null ? new ArrayList<MutableArray>() : selectData) {
                // Ids are compared with equals, and a row stays checked if any selected entry
                // shares its id. For example, allData ids a, b, c and selectData c give checked
                // false, false, true and checkedIndex 2.
                checked[i] |= allData.get(i).getId().equals(selected.getId());
            }
            if (checked[i] && checkedIndex < 0) {
                checkedIndex = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(args.getString("headerTitle"))
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> confirm(allData, checked));
        if (args.getBoolean("isMultiple")) {
            builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        } else {
            builder.setSingleChoiceItems(labels, checkedIndex, (dialog, which) -> {
                // Cleared first so that a single-choice confirm never returns more than one row.
                Arrays.fill(checked, false);
                checked[which] = true;
            });
        }
        if (args.getBoolean("isReset")) {
            // A fresh all-false array means the listener receives an empty list, whatever was
            // checked.
            builder.setNeutralButton(R.string.lab_reset, (dialog, which) -> confirm(allData, new boolean[labels.length]));
        }
        return builder.create();
    }

    private void confirm(List<MutableArray> allData, boolean[] checked) {
        ArrayList<MutableArray> selected = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                // Rows keep the order of allData, not the order in which they were ticked.
                selected.add(allData.get(i));
            }
        }
        if (onConfirmListener != null) {
            onConfirmListener.getValue(selected);
        }
    }

    public interface OnConfirmListener {
        void getValue(List<MutableArray> mutableArrays);
    }
}
