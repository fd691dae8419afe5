/*
 * Shows two side-by-side number pickers over the same labels, one for the start and one for the
 * end of a range, and reports the chosen indices to an OnConfirmListener. Whenever either picker
 * moves, fit drags the other one so the end stays at least gap indices above the start. fit also
 * runs once after both pickers are built, to repair the starting values. The positive button
 * reports (end, start), and the optional reset button reports -198 for both.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

import java.util.ArrayList;

/**
 * Picks a range of the labels in "data", from "minValue" to "maxValue" (indices), at least
 * "difference" entries apart; "isReset" adds a button that confirms no range (-198, -198).
 */
public class SectionSelectDialog extends DialogFragment {
    private OnConfirmListener onConfirmListener;
    private NumberPicker minPicker;
    private NumberPicker maxPicker;
    private int gap;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<String> data = args.getStringArrayList("data");
        // The gap is capped at size - 1 so both ends can always fit: with 5 labels and a
        // difference of 10, the gap becomes 4, forcing start 0 and end 4.
        gap = Math.min(args.getInt("difference"), data.size() - 1);
        LinearLayout pickers = new LinearLayout(requireContext());
        minPicker = picker(pickers, data, args.getInt("minValue"));
        maxPicker = picker(pickers, data, args.getInt("maxValue"));
        // Enforces the gap on the initial values from the arguments, as if the start had just been
        // set, so the end moves first.
        fit(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(args.getString("headerTitle"))
                .setView(pickers).setPositiveButton(R.string.lab_confirm, (dialog, which) -> confirm(maxPicker.getValue(), minPicker.getValue()));
        if (args.getBoolean("isReset")) {
            builder.setNeutralButton(R.string.lab_reset, (dialog, which) -> confirm(-198, -198));
        }
        return builder.create();
    }

    private NumberPicker picker(LinearLayout parent, ArrayList<String> data, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(data.size() - 1);
        // The range is set before the labels because the displayed array must cover max - min + 1
        // entries.
        picker.setDisplayedValues(data.toArray(new String[0]));
        // With wrapping off, a value set outside 0..size-1 is clamped to the nearest end instead
        // of wrapping around.
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);
        // Tells fit which picker the user moved, so that one keeps its value as far as the gap
        // allows.
        picker.setOnValueChangedListener((view, oldVal, newVal) -> fit(view == minPicker));
        // Zero width with weight 1 gives each picker an equal share of the row.
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Moves the other end so that the range keeps its minimum gap.
     */
    private void fit(boolean minMoved) {
        int min = minPicker.getValue();
        int max = maxPicker.getValue();
        // Example with 10 labels and gap 3: moving the start to 8 raises the end to min(11, 9) =
        // 9. The start is then pulled back to 9 - 3 = 6, because the end cannot pass the last
        // index.
        if (minMoved) {
            maxPicker.setValue(Math.max(max, Math.min(min + gap, maxPicker.getMaxValue())));
            minPicker.setValue(Math.min(min, maxPicker.getValue() - gap));
        } else {
            // Example with gap 3: moving the end to 1 with the start at 5 lowers the start to
            // max(1 - 3, 0) = 0, then raises the end to 0 + 3 = 3.
            minPicker.setValue(Math.min(min, Math.max(max - gap, 0)));
            maxPicker.setValue(Math.max(max, minPicker.getValue() + gap));
        }
    }

    private void confirm(int maxValue, int minValue) {
        // Without a listener the confirmed values are simply dropped.
        if (onConfirmListener != null) {
            onConfirmListener.getValue(maxValue, minValue);
        }
    }

    public interface OnConfirmListener {
        void getValue(int maxValue, int minValue);
    }
}
